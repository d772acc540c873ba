package jp.gr.java_conf.ensoftware.smp;

import android.app.ProgressDialog;
import android.os.Build;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

class CFFTWaveView {

    String m_FTPStr;
    String m_FTPUser;
    String m_FTPPassword;
    String m_FTPFolder;
    public int m_nDevID = 0;
    int m_nFTPErrorFlg2 = 0;    //FTPエラーのあった場合１に
    boolean m_bFTPUploadFlg = false;
    String m_FTPHost;
    int m_nFTPErrorNo = 0;

    /**
     * Returns the nLoop-th name between slashes, counting from the first '/'. Text before the
     * first '/' is skipped.
     */
    String GetEachFolderName( String FilePath, int nLoop )
    {
        String FolderName = "";
        int nEachFolder = -1;   //とりあえず"/"の位置が見つかっていない
        int nPathLen = FilePath.length();
        int nLastEachFolder = -1;
        for( int i = 0; i < nPathLen; i++ ){
            if( FilePath.charAt( i ) == '/' ){
                if( nEachFolder == -1 ){
                    nEachFolder = i + 1;    //マッチング調査開始
                } else {
                    if (nLoop == 0) {
                        nLastEachFolder = i;
                        break;
                    }else {
                        nLoop--;
                        nEachFolder = i + 1;    //マッチング調査開始
                    }
                }
            }
        }
        if( nEachFolder != -1 && nLoop == 0 ) {
            FolderName = FilePath.substring( nEachFolder, (nLastEachFolder != -1) ? nLastEachFolder : nPathLen );
        }
        return FolderName;
    }

    /**
     * Returns the text after the last '/'. A path without '/', or one ending in '/', comes back
     * unchanged.
     */
    String GetOnlyFileName( String FilePath )
    {
        int i;
        int nLen = FilePath.length() - 1;
        for( i = nLen; i >= 0; i-- ){
            if( FilePath.charAt( i ) == '/' )break;
        }
        if( 0 <= i && i < nLen )FilePath = FilePath.substring( i + 1 );
        return FilePath;
    }

    /**
     * Builds the remote name m_FTPFolder/<m_nDevID>/..., where ".profile.csv" is stored as
     * "profile.csv".
     */
    public String MakeFTPFileName( String sFullFileName )
    {
        final int FOLDER_MAX = 20;
        String FTPFileName;
        String OnlyFileName;
        String FolderName[] = new String[FOLDER_MAX];

        String PathName;  //途中のフォルダ名取得用
        int idx = 0;
        String NewDirName = "";

        OnlyFileName = GetOnlyFileName( sFullFileName );
        PathName = GetOnlyPathName( sFullFileName );
        // idx becomes the number of folder names read before the first empty one.
        for( int i = 0; i < FOLDER_MAX; i++ ) {
            FolderName[i] = GetEachFolderName( PathName, i );
            if( FolderName[i].isEmpty() ){
                idx = i;
                break;
            }
        }

        boolean bFolderFileFlg = false;
        for( int i = idx - 1; i >= 0; i-- ){
            if( FolderName[i].equals( "files" ) ||
                    FolderName[i].equals( "Smart Pulse Analyzer" ) ){
                bFolderFileFlg = true;
                if( i > 0 ) {
                    for( int j = i + 1; j < idx; j++ ) {
                        NewDirName += FolderName[j] + "/";
                    }
                }
                break;
            }
        }

        String sDevID = String.format( "%d", m_nDevID );
        FTPFileName = m_FTPFolder + "/" + sDevID;
        if( idx > 1 ){
            if( bFolderFileFlg ) {
                if (OnlyFileName.equals(".profile.csv")) {
                    FTPFileName += "/" + NewDirName + "profile.csv";
                } else {
                    FTPFileName += "/" + NewDirName + OnlyFileName;
                }
            }else {
                if (OnlyFileName.equals(".profile.csv")){
                    FTPFileName += "/" + FolderName[idx-1] + "/profile.csv";
                }else if(OnlyFileName.equals("record_new.csv")){
                    FTPFileName += "/" + FolderName[idx-1] + "/record_new.csv";
                }else {
                    FTPFileName += "/" + FolderName[idx - 2] + "/" + FolderName[idx - 1] + "/" + OnlyFileName;
                }
            }
        } else {
            if( OnlyFileName.equals( ".profile.csv" ) ){
                FTPFileName += "/profile.csv";  //FTP 用ファイル名
            }else if( idx > 0 ){
                FTPFileName += "/" + OnlyFileName;   //FTP 用ファイル名
            }
        }
        return FTPFileName;
    }


    /**
     * Walks each folder of the path from the current working directory, creating any that are
     * missing. It stops with false at the first folder it cannot enter or create, and on success
     * it leaves the working directory in the deepest folder.
     */
    public boolean CheckMakeFolder( FTPSClient ftp, String sFullFileName ){
        final int FOLDER_MAX = 20;
        String OnlyFileName;
        String FolderName[] = new String[FOLDER_MAX];
        String PathName;  //途中のフォルダ名取得用
        OnlyFileName = GetOnlyFileName( sFullFileName );
        PathName = GetOnlyPathName( sFullFileName );
        int nError = 0;
        for( int i = 0; i < FOLDER_MAX; i++ ) {
            FolderName[i] = GetEachFolderName( PathName, i );
            if( FolderName[i].isEmpty() ){
                break;
            }

            try {
                if (!ftp.changeWorkingDirectory(FolderName[i])) {
                    if (ftp.makeDirectory(FolderName[i])) {
                        if (!ftp.changeWorkingDirectory(FolderName[i])) {
                            nError = 1;
                        }
                    } else {
                        nError = 1;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            if( nError != 0 ){
                return false;
            }
        }
        return true;
    }
    /**
     * Same walk for a plain FTPClient. An FTPSClient argument binds to the overload above.
     */
    public boolean CheckMakeFolder( FTPClient ftp, String sFullFileName ){
        final int FOLDER_MAX = 20;
        String OnlyFileName;
        String FolderName[] = new String[FOLDER_MAX];
        String PathName;  //途中のフォルダ名取得用
        OnlyFileName = GetOnlyFileName( sFullFileName );
        PathName = GetOnlyPathName( sFullFileName );
        int nError = 0;
        for( int i = 0; i < FOLDER_MAX; i++ ) {
            FolderName[i] = GetEachFolderName( PathName, i );
            if( FolderName[i].isEmpty() ){
                break;
            }

            try {
                if (!ftp.changeWorkingDirectory(FolderName[i])) {
                    if (ftp.makeDirectory(FolderName[i])) {
                        if (!ftp.changeWorkingDirectory(FolderName[i])) {
                            nError = 1;
                        }
                    } else {
                        nError = 1;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            if( nError != 0 ){
                return false;
            }
        }
        return true;
    }

    /**
     * Normalizes a folder to start with '/' and drop one trailing '/'. Example: "data/" becomes
     * "/data", "" becomes "/", and "/" stays "/".
     */
    public String CheckFTPFolder( String sFTPFolder ){
        String sFTPFolder2 =  sFTPFolder;
        if( ! sFTPFolder2.isEmpty() ) {
            if (sFTPFolder2.charAt(0) != '/' ) sFTPFolder2 = "/" + sFTPFolder2;
            int nLen = sFTPFolder2.length();
            if( 1 < nLen ){
                if( sFTPFolder2.charAt( nLen - 1 ) == '/' ){
                    sFTPFolder2 = sFTPFolder2.substring( 0, nLen - 1);
                }
            }
        }else{
            sFTPFolder2 = "/";
        }
        return sFTPFolder2;
    }

    /**
     * Runs up to three full upload passes 300 ms apart, and stops as soon as a pass leaves
     * m_nFTPErrorNo at 0. A pass that has nothing to send also leaves 0, so it is not repeated.
     */
    public void FTPUpLoad( int nSize, String FILE_NAME[], boolean MakeFTPFilename, ProgressDialog dialog, boolean bFTPD )
    {
        int i;
        for( i = 0; i < 3; i++ ) {
            if( Build.VERSION.SDK_INT < 21 ) {
                FTPUpLoadSub2(nSize, FILE_NAME, MakeFTPFilename, dialog, bFTPD);
            }else{
                FTPUpLoadSub(nSize, FILE_NAME, MakeFTPFilename, dialog, bFTPD);
            }
            if( m_nFTPErrorNo == 0 )break;
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }
        }
    }

    public void FTPUpLoadSub( int nSize, String FILE_NAME[], boolean MakeFTPFilename, ProgressDialog dialog, boolean bFTPD )
    {
        int i, j, idx;
        int nReplyCode;
        // Reset first so the early returns below count as success and FTPUpLoad does not retry
        // them.
        m_nFTPErrorNo = 0;

        // When MakeFTPFilename is false, entry 0 of FILE_NAME is never uploaded.
        if( ! MakeFTPFilename ) i = 1;
        else i = 0;

        if( nSize == 0 ) return;

        // Uploads happen only when the caller forces them with bFTPD or m_bFTPUploadFlg is set.
        if( (! bFTPD ) && ( ! m_bFTPUploadFlg ) ) return;

        String FTPFileName[] = new String[nSize];
        boolean bErrorFlg = true;
        idx = nSize;
        // Entries with empty names keep a null FTPFileName. idx ends at the last non-empty entry
        // and is used only in the connection error text.
        for ( int k = i; k < nSize; k++ ) {
            if( ! FILE_NAME[k].isEmpty() ){
                FTPFileName[k] = MakeFTPFileName( FILE_NAME[k] );
                idx = k;
                bErrorFlg = false;
            }
        }
        if( bErrorFlg ) return; //アップロードするファイル無し

        m_FTPStr = "FTP upload succeeded.";
        String server = m_FTPHost;
        String username = m_FTPUser;
        String password = m_FTPPassword;
        CheckFTPFolder( m_FTPFolder );
        FTPSClient client = new FTPSClient();
        // Set before connect so the control connection uses UTF-8 from the start.
        client.setControlEncoding("UTF-8");


        m_nFTPErrorNo = 1;
        bErrorFlg = false;
        String sErrorString2 = "\n" + GetDayTimeString();
        String sErrorString3 = "error";

        // FTPサーバーへの接続を3回まで試みる
        for( j = 0; j < 3; j++ ) {
            try {
                m_nFTPErrorNo = 1;
                client.setDefaultTimeout(10000);
                m_nFTPErrorNo = 10;
                client.connect(server);

                m_nFTPErrorNo = 11;
                nReplyCode = client.getReplyCode();
                m_nFTPErrorNo = 12;
                if (!FTPReply.isPositiveCompletion(nReplyCode)) {
                    m_nFTPErrorNo = 13;
                    bErrorFlg = true;
                    String sErrorString1 = String.format("\nReplyCode %d ", nReplyCode);
                    sErrorString3 = client.getReplyString();
                    m_FTPStr = "FTP Connection Error. WiFi is not connected. or The host name is wrong." + sErrorString1 + "\n" + sErrorString3;
                    throw new Exception("FTP Connection Error. WiFi is not connected. or The host name is wrong.");
                }
                m_nFTPErrorNo = 2;
                break;
            } catch (Exception e) {
                nReplyCode = client.getReplyCode();
                m_FTPStr = e.getMessage();
                String sErrorString1 = String.format("\nErrorNo:%d ReplyCode:%d\n%s\n%s", m_nFTPErrorNo, nReplyCode, FILE_NAME[idx], FTPFileName[idx]);
                m_FTPStr = m_FTPStr + sErrorString2 + sErrorString1;
            }
        }
        // All three connection attempts failed. The nonzero m_nFTPErrorNo makes FTPUpLoad try the
        // whole pass again.
        if( m_nFTPErrorNo != 2 ) {
            if( m_nFTPErrorFlg2 == 0 ) {
                m_nFTPErrorFlg2 = 1;
            }
            SaveFTPErrorLog( sErrorString3 );
            return;
        }

        try {
            // Called only after connect, because the socket timeout applies to the open control
            // socket. setDefaultTimeout above covers the connect itself.
            client.setSoTimeout(10000);

            if (client.login(username, password)) {
                m_nFTPErrorNo = 3;
                client.setDataTimeout(10000);
                for( j = i; j < nSize; j++ ) {
                    if (dialog != null && nSize > 0)
                        dialog.setProgress((j + 1) * 100 / nSize);
                    if ( FILE_NAME[j].isEmpty() ) continue;
                    // CheckMakeFolder leaves the working directory inside the previous file's
                    // folder, so each file starts again from the root.
                    if (!client.changeWorkingDirectory("/")) {
                        m_FTPStr = "FTP error. Can not move to the root folder.";
                        bErrorFlg = true;
                        throw new Exception("FTP error. Can not move to the root folder.");
                    }
                    m_nFTPErrorNo = 4;
                    if (CheckMakeFolder(client, FTPFileName[j])) {
                        m_nFTPErrorNo = 5;
                        String ExtName = GetExtention( FILE_NAME[j] );
                        ExtName = ExtName.toUpperCase();
                        // CSV files go in ASCII mode so the server may convert line endings.
                        // Everything else goes in binary mode so the bytes are sent unchanged.
                        if ( ! ExtName.equals( "CSV" ) ){
                            client.setFileType(FTPSClient.BINARY_FILE_TYPE);
                        }else {
                            client.setFileType( FTPClient.ASCII_FILE_TYPE );
                        }
                        client.enterLocalPassiveMode();

                        m_nFTPErrorNo = 6;
                        FileInputStream fis = new FileInputStream(FILE_NAME[j]);
                        try {
                            // A failed store does not throw. It is logged, and the loop moves on
                            // to the next file.
                            if (client.storeFile(FTPFileName[j], fis )) {
                                m_nFTPErrorNo = 0;
                            } else {
                                bErrorFlg = true;
                                String OnlyFileName = GetOnlyFileName( FILE_NAME[j] );
                                m_FTPStr = "FTP error. storeFile error.";
                                m_FTPStr += OnlyFileName;
                                if (m_nFTPErrorFlg2 == 0) {
                                    m_nFTPErrorFlg2 = 1;
                                }
                                SaveFTPErrorLog(m_FTPStr + "\r\n");
                            }
                        } finally {
                            fis.close();
                        }

                    } else {
                        m_FTPStr = "FTP error. Can not make the specified folder.";
                        bErrorFlg = true;
                        throw new Exception("FTP error. Can not make the specified folder.");
                    }
                }
            } else {
                m_FTPStr = "FTP Login Error. User name or password is incorrect.";
                bErrorFlg = true;
                throw new Exception("FTP Login Error. User name or password is incorrect.");
            }
        } catch (Exception e) {
            // When bErrorFlg is set, m_FTPStr already holds the specific message. Otherwise the
            // message is chosen from the stage code.
            if( ! bErrorFlg ) {
                if (m_nFTPErrorNo == 1) {
                    m_FTPStr = "FTP Connection Error. WiFi is not connected. or The host name is wrong.";
                } else if (m_nFTPErrorNo == 2) {
                    m_FTPStr = "FTP Login Error. User name or password is incorrect.";
                } else if (m_nFTPErrorNo == 3) {
                    m_FTPStr = "FTP error. Can not move to the root folder.";
                } else if (m_nFTPErrorNo == 4) {
                    m_FTPStr = "FTP error. Can not make the specified folder.";
                } else if (m_nFTPErrorNo == 5) {
                    m_FTPStr = "FTP error. SetFileType error.";
                } else if (m_nFTPErrorNo == 6) {
                    m_FTPStr = "FTP error. storeFile error.";
                }
            }

            // j may still hold the connection attempt counter, so it is clamped to a valid array
            // index.
            if( j >= nSize ) j = nSize - 1;
            String sErrorString = String.format("\nErrorNo:%d\n%s\n%s\n", m_nFTPErrorNo, FILE_NAME[j], FTPFileName[j]);
            String sErrorString4 = m_FTPStr + "  ";
            sErrorString4 += sErrorString2;
            sErrorString4 += sErrorString;
            if( m_nFTPErrorFlg2 == 0 ) {
                m_nFTPErrorFlg2 = 1;
            }
            SaveFTPErrorLog( sErrorString4 );
        } finally {
            // Runs on every path, including login failure. A disconnect failure sets the code to
            // 7, which makes FTPUpLoad repeat the pass even when the files were stored.
            if (client.isConnected()) {
                try {
                    client.disconnect();
                } catch (IOException f) {
                    m_FTPStr = "Disconnect Error  ";
                    m_nFTPErrorNo = 7;
                    if( j >= nSize ) j = nSize - 1;
                    String sErrorString = String.format("   ErrorNo:%d\r\n%s\r\n%s\r\n\r\n", m_nFTPErrorNo, FILE_NAME[j], FTPFileName[j]);
                    String sErrorString4 = m_FTPStr;
                    sErrorString4 += sErrorString2;
                    sErrorString4 += sErrorString;
                    if( m_nFTPErrorFlg2 == 0 ) {
                        m_nFTPErrorFlg2 = 1;
                        SaveFTPErrorLog( sErrorString4 );
                    }else{
                        SaveFTPErrorLog( sErrorString4 );
                    }
                }
            }
        }

    }


}
