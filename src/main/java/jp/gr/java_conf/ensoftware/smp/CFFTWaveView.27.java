package jp.gr.java_conf.ensoftware.smp;

import android.app.ProgressDialog;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

class CFFTWaveView {
    MainActivity m_ma;

    int m_nMethod;

    float m_fLength;

    int[] m_nGainLevel;

    float m_fDistance;

    int m_nCalcCh;

    String m_FTPHost;
    String m_FTPUser;
    String m_FTPPassword;
    String m_FTPFolder;
    String m_FTPStr;
    int m_nFTPErrorFlg2;
    boolean m_bFTPUploadFlg;

    int m_nNoOfData;
    int[][] m_nChPeakPos;
    PWVObj m_PWVObj;

    int m_nLeftEndFlg;
    float m_fXValue;
    float m_fCPeakDepth;
    float m_fErrorLevel;

    int m_nRawStartPos;
    int m_nRawEndPos;

    float m_fDspRawStart2;
    float m_fDspRawEnd2;

    boolean m_bSmoothingFlg1;
    boolean m_bSmoothingFlg2;
    boolean m_bSmoothingFlg3;
    boolean m_bSmoothingFlg4;
    int m_nSmoothingPoint;
    float m_fLowCutFreq;

    int m_nFTPErrorNo;



    public void FTPUpLoadSub2(int nFilePathMax, String[] strFilePath,
                              boolean bXmlUpload, ProgressDialog pBar, boolean bForce) {
        int i;
        m_nFTPErrorNo = 0;
        int nLastIndex = 0;
        String strRemoteFile[];
        String strInternalErr;
        String strHead = "\n";
        boolean bError = false;
        int nStart = 1;

        String strFlash = "";

        if( bXmlUpload == true ){
            nStart = 0;
        }

        if( nFilePathMax == 0 ){
            return;
        }
        if( bForce == false && m_bFTPUploadFlg == false ){
            return;
        }

        strRemoteFile = new String[nFilePathMax];
        bError = true;
        nLastIndex = 0;
        for( i = nStart; i < nFilePathMax; i++ ){
            if( strFilePath[i].isEmpty() == false ){
                strRemoteFile[i] = MakeFTPFileName(strFilePath[i]);
                nLastIndex = i;
                bError = false;
            }
        }
        if( bError == true ){
            return;
        }

        m_FTPStr = "FTP upload succeeded.";
        String strServer = m_FTPHost;
        String strUser = m_FTPUser;
        String strPass = m_FTPPassword;
        bError = false;
        CheckFTPFolder(m_FTPFolder);
        FTPClient client = new FTPClient();
        client.setControlEncoding("UTF-8");

        m_nFTPErrorNo = 1;
        strHead = "\n" + GetDayTimeString();

        // reply text of the last refused connection, logged when every retry fails
        String strReplyStr = "error";
        // i counts the retries here and keeps that value for the error messages until login succeeds
        for( i = 0; i < 3; i++ ) {
            try {
                m_nFTPErrorNo = 1;
                String strErrStr = " ";

                client.setDefaultTimeout(10000);
                m_nFTPErrorNo = 10;
                // ftpサーバに接続します。

                client.connect(strServer);
                m_nFTPErrorNo = 11;
                int reply = client.getReplyCode();
                m_nFTPErrorNo = 12;
                if (FTPReply.isPositiveCompletion(reply)) {
                    m_nFTPErrorNo = 2;
                }else{
                    m_nFTPErrorNo = 13;
                    strErrStr = String.format("\nReplyCode %d ",reply);
                    strReplyStr = client.getReplyString();
                    m_FTPStr = "FTP Connection Error. WiFi is not connected. or The host name is wrong." + strErrStr + "\n" + strReplyStr;
                    bError = true;
                    throw new Exception("FTP Connection Error. WiFi is not connected. or The host name is wrong.");
                }
            } catch (Exception e) {
                m_FTPStr = e.getMessage();
                int reply = client.getReplyCode();
                strInternalErr = String.format("\nErrorNo:%d ReplyCode:%d\n%s\n%s",m_nFTPErrorNo,reply,strFilePath[nLastIndex],strRemoteFile[nLastIndex]);
                m_FTPStr += strHead + strInternalErr;
            }
            if (m_nFTPErrorNo == 2) {
                break;
            }
        }

//ERROR
        if (m_nFTPErrorNo != 2){
            if( m_nFTPErrorFlg2 == 0 ){
                m_nFTPErrorFlg2 = 1;
            }
            SaveFTPErrorLog(strReplyStr);
            return;
        }

        try {
            client.setSoTimeout(10000);
// ftpサーバにログインします。
            boolean bLoginFlg = client.login(strUser, strPass);

            if( !bLoginFlg ){
                bError = true;
                m_FTPStr = "FTP Login Error. User name or password is incorrect.";
                throw new Exception("FTP Login Error. User name or password is incorrect.");
            } else {
                m_nFTPErrorNo = 3;
                client.setDataTimeout(10000);
                for (i = nStart; i < nFilePathMax; i++) {
                    if( pBar != null && nFilePathMax > 0) {
                        int nPs = (i + 1) * 100 / nFilePathMax;
                        if (pBar != null) {
                            pBar.setProgress(nPs);
                        }
                    }
                    if( strFilePath[i].isEmpty() ){
                        continue;
                    }
                    if( !client.changeWorkingDirectory("/") ){
                        bError = true;
                        m_FTPStr = "FTP error. Can not move to the root folder.";
                        throw new Exception("FTP error. Can not move to the root folder.");
                    }

                    m_nFTPErrorNo = 4;
                    if( !CheckMakeFolder(client, strRemoteFile[i]) ){
                        bError = true;
                        m_FTPStr = "FTP error. Can not make the specified folder.";
                        throw new Exception("FTP error. Can not make the specified folder.");
                    }

                    m_nFTPErrorNo = 5;
//転送ファイルタブ
                    String strExt1 = GetExtention(strFilePath[i]);
                    if (strExt1.toUpperCase().equals("CSV")) {
                        client.setFileType(FTP.ASCII_FILE_TYPE);
                    } else {
                        client.setFileType(FTP.BINARY_FILE_TYPE);
                    }

                    client.enterLocalPassiveMode();

                    m_nFTPErrorNo = 6;
                    FileInputStream fs = new FileInputStream(strFilePath[i]);
                    if( client.storeFile(strRemoteFile[i], fs) ){
                        m_nFTPErrorNo = 0;
                    }else{
                        // a failed file is logged and the remaining files are still uploaded
                        strFlash = GetOnlyFileName(strFilePath[i]);
                        m_FTPStr = "FTP error. storeFile error." + strFlash;
                        if( m_nFTPErrorFlg2 == 0 ){
                            m_nFTPErrorFlg2 = 1;
                        }
                        SaveFTPErrorLog(m_FTPStr + "\r\n");
                        bError = true;
                    }

                    fs.close();
                }
            }
        } catch (Exception e) {
            // without an explicit error message, describe the failure by the stage reached
            if( bError == false ){
                if( m_nFTPErrorNo == 1 ){
                    m_FTPStr = "FTP Connection Error. WiFi is not connected. or The host name is wrong.";
                }else if( m_nFTPErrorNo == 2 ){
                    m_FTPStr = "FTP Login Error. User name or password is incorrect.";
                }else if( m_nFTPErrorNo == 3 ){
                    m_FTPStr = "FTP error. Can not move to the root folder.";
                }else if( m_nFTPErrorNo == 4 ){
                    m_FTPStr = "FTP error. Can not make the specified folder.";
                }else if( m_nFTPErrorNo == 5 ){
                    m_FTPStr = "FTP error. SetFileType error.";
                }else if( m_nFTPErrorNo == 6 ){
                    m_FTPStr = "FTP error. storeFile error.";
                }
            }

            if( nFilePathMax <= i ){
                i = nFilePathMax - 1;
            }
            strInternalErr = String.format("\nErrorNo:%d\n%s\n%s\n",m_nFTPErrorNo,strFilePath[i],strRemoteFile[i]);
            String strErrLog = m_FTPStr + "  " + strHead + strInternalErr;

            if( m_nFTPErrorFlg2 == 0){
                m_nFTPErrorFlg2 = 1;
            }
            SaveFTPErrorLog(strErrLog);
        }finally{
            if (client.isConnected()) {
                try {
                    client.disconnect();
                } catch (IOException e) {
                    m_FTPStr = "Disconnect Error  ";
                    m_nFTPErrorNo = 7;
                    if( nFilePathMax <= i ){
                        i = nFilePathMax - 1;
                    }
                    strInternalErr = String.format("   ErrorNo:%d\r\n%s\r\n%s\r\n\r\n",m_nFTPErrorNo,strFilePath[i],strRemoteFile[i]);
                    String strErrLog = m_FTPStr + strHead + strInternalErr;
                    if( m_nFTPErrorFlg2 == 0){
                        m_nFTPErrorFlg2 = 1;
                    }
                    SaveFTPErrorLog(strErrLog);
                }
            }
        }
    }

    public void SaveFTPErrorLog(String strErr){
        File file;
        String strSaveDir = GetSaveDir();
        String strPath = strSaveDir + "/ErrorLog_Ver6_107.txt";
        file = new File(strPath);
        if( strErr.equals("clear") ){
            if( file.exists() ){
                file.delete();
            }
            return;
        }
        file.getParentFile().mkdirs();

        try {
            FileOutputStream fos = new FileOutputStream(file,true);
            OutputStreamWriter osw = new OutputStreamWriter(fos,"SJIS");
            BufferedWriter bw = new BufferedWriter(osw);
            bw.write(strErr);
            bw.flush();
            bw.close();
        } catch (Exception e) {
        }
    }

    public int RawPosToCalcPos(int nPos, boolean bStart)
    {
        int i;
        int nRc = 0;
        if( m_nNoOfData <= 0 ){
            return nRc;
        }
        for( i = 0; i < m_nNoOfData; i++ ){
            if( nPos < m_nChPeakPos[m_nCalcCh][i] ){
                break;
            }
        }
        nRc = i;
        if( bStart == false ){
            if( nPos < m_nChPeakPos[m_nCalcCh][i] ){
                nRc--;
            }
            nRc--;
        }
        if( nRc < 0 ){
            nRc = 0;
            return nRc;
        }
        if( m_nNoOfData <= nRc ){
            nRc = m_nNoOfData - 1;
        }
        return nRc;
    }

    public void GetStartEndRange(){
        int nStart;
        int nEnd;
        nStart = TimeToWavePos(m_fDspRawStart2);
        nEnd = TimeToWavePos(m_fDspRawEnd2);
        m_nRawStartPos = nStart;
        m_nRawEndPos = nEnd;
    }

    public void GetStartEnd(int[] nRes){
        int nStart;
        int nEnd;
        nStart = TimeToWavePos(m_fDspRawStart2);
        nEnd = TimeToWavePos(m_fDspRawEnd2);
        int nStartDsp;
        int nEndDsp;
        nStartDsp = RawPosToCalcPos(nStart,true);
        nEndDsp = RawPosToCalcPos(nEnd,false);
        nRes[0] = nStartDsp;
        nRes[1] = nEndDsp;
    }

    public String GetSmoothingCondition(){
        String strRes = "";
        String strTmp = "";
        String strNo = "";
        if( m_nMethod == 0 ){
            strNo = "Simple moving average";
        }else if( m_nMethod == 1 ){
            strNo = "Savitzky-Golay(polynomial of degree 2 3)";
        }else{
            strNo = "Savitzky-Golay(polynomial of degree 4 5)";
        }
        strTmp = "Smoothing method," + strNo;
        strRes += strTmp;
        strRes += "\r\n";
        strTmp = String.format("Smoothing points,%d",m_nSmoothingPoint);
        strRes += strTmp;
        strRes += "\r\n";


        strTmp = "smoothing to raw waveform,";
        strRes += strTmp;
        strTmp = "Off";
        if( m_bSmoothingFlg1 == true ){
            strTmp = "On";
        }
        strRes += strTmp;
        strRes += "\r\n";
        strTmp = "smoothing to first differentiated waveform,";
        strRes += strTmp;
        strTmp = "Off";
        if( m_bSmoothingFlg2 == true ){
            strTmp = "On";
        }
        strRes += strTmp;
        strRes += "\r\n";
        strTmp = "smoothing to second differentiated waveform,";
        strRes += strTmp;
        strTmp = "Off";
        if( m_bSmoothingFlg3 == true ){
            strTmp = "On";
        }
        strRes += strTmp;
        strRes += "\r\n";
        strTmp = "smoothing to integral waveform (for mine sensor),";
        strRes += strTmp;
        strTmp = "Off";
        if( m_bSmoothingFlg4 == true ){
            strTmp = "On";
        }
        strRes += strTmp;
        strRes += "\r\n";
        strTmp = String.format("Ch1 Gain Level,%d",m_nGainLevel[0]);
        strRes += strTmp;
        strRes += "\r\n";
        if( 1 < m_ma.m_nComKind && m_ma.m_nComKind < 4 ) {
            strTmp = String.format("Ch2 Gain Level,%d", m_nGainLevel[1]);
            strRes += strTmp;
            strRes += "\r\n";
            strTmp = String.format("Vascular length(mm),%.0f", m_fLength);
            strRes += strTmp;
            strRes += "\r\n";
        }

        if( m_ma.m_bLicenseFlg == true) {
            strTmp = String.format("Delay time calculation X value(msec),%.2f", m_fXValue);
            strRes += strTmp;
            strRes += "\r\n";
            strTmp = String.format("C Peak detection threshold,%.2f", m_fCPeakDepth);
            strRes += strTmp;
            strRes += "\r\n";
            strTmp = String.format("Abnormal value detection threshold,%.2f", m_fErrorLevel);
            strRes += strTmp;
            strRes += "\r\n";

            strTmp = "";
            if (m_nLeftEndFlg == 0) {
                strTmp = "First peak of second derivative";
            } else if (m_nLeftEndFlg == 1) {
                strTmp = "Left zero cross";
            } else {
                strTmp = "Average value";
            }
            strRes += "Left edge of reflected wave," + strTmp;
            strRes += "\r\n";

            strTmp = String.format("Method-8 C1,%.2f", m_PWVObj.m_fC1Value);
            strRes += strTmp;
            strRes += "\r\n";
            strTmp = String.format("Method-8 C2,%.2f", m_PWVObj.m_fC2Value);
            strRes += strTmp;
            strRes += "\r\n";
            strTmp = String.format("Method-8 C3,%.2f", m_PWVObj.m_fC3Value);
            strRes += strTmp;
            strRes += "\r\n";
            strTmp = String.format("Distance(cm),%.2f", m_fDistance);
            strRes += strTmp;
            strRes += "\r\n";
            strTmp = String.format("Cutoff frequency of high pass filter for integral waveform(Hz),%.3f",  m_fLowCutFreq);
            strRes += strTmp;
            strRes += "\r\n";
        }
        return strRes;
    }

}
