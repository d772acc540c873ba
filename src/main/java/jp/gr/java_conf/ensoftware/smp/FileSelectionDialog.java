/*
 * Shows a folder's contents in an AlertDialog built around a ListView, filtered by an extension
 * list parsed once in the constructor, and reports chosen paths through
 * OnFileSelectListener.onMultiSelect. Clicking a folder entry, including the ".." parent entry,
 * dismisses the current dialog and calls show again for that folder, so each step of navigation
 * builds a new list, adapter and dialog. In single-select mode a file click dismisses the dialog
 * and reports one path at once. In multi-select mode file clicks toggle FileInfo selection, and
 * the OK button gathers every selected path. m_dlg and m_fileinfoarrayadapter are shared by show,
 * the button handlers and onItemClick, and refer to the dialog and adapter from the latest show
 * call.
 */
package jp.gr.java_conf.ensoftware.smp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

//-----------------------------------------------------------------------------
// ファイル一覧ダイアログ
//-----------------------------------------------------------------------------
public class FileSelectionDialog implements AdapterView.OnItemClickListener
{
    private FileInfoArrayAdapter	m_fileinfoarrayadapter;		// ファイルリスト用アダプタ

    private Context					m_parent;					// 親
    
    private OnFileSelectListener	m_listener;

    /**
     * Stays null when strExt is null or holds no tokens, and then the filter accepts every entry.
     */
    private String[]				m_astrExt;					// 一覧に表示する拡張子
    private boolean					m_bDataFlg;					// true=計測データファイルを表示
    private boolean					m_bMultiSelectFlg;			// true=ファイル複数選択ダイアログになる
    private AlertDialog				m_dlg;						// ダイアログ
    
    //-------------------------------------------------------------------------
    //  コンストラクタ
    //-------------------------------------------------------------------------
    // 引数		parent		親
    //			listener	ファイル選択時に必要
    //			strExt		ピリオドを含まずセミコロン区切りで指定すること。例 "smp;snd"
    //						nullを指定すると、すべてのファイルが一覧に表示される。
    //			bData		計測データファイルを選択させたい場合は true、ほかは false
    //			bMS			ファイルを複数選択できるダイアログになる場合は true
    //-------------------------------------------------------------------------
    public FileSelectionDialog(Context parent, OnFileSelectListener listener, String strExt,
    							boolean bData, boolean bMS){
    	m_parent = parent;
    	m_listener = listener;
    	m_bDataFlg = bData;
    	m_bMultiSelectFlg = bMS;
        if(strExt != null){
        	int i;
        	int nElem = 0;
            // The first pass only counts tokens so the array can be sized exactly. Both semicolons
            // and spaces separate tokens, so "smp; snd" yields "smp" and "snd". Tokens are later
            // compared against lowercased names, so an uppercase token never matches.
            for(StringTokenizer stk = new StringTokenizer(strExt, "; "); stk.hasMoreTokens(); ){
            	stk.nextToken();
                ++ nElem;
            }
            // An input such as ";;" gives zero tokens and leaves m_astrExt null, which shows all
            // files.
            if(0 != nElem){
            	m_astrExt = new String[nElem];
            	i = 0;
                for(StringTokenizer stk = new StringTokenizer(strExt, "; "); stk.hasMoreTokens(); ){
                	m_astrExt[i] = stk.nextToken();
                    ++ i;
                }
            }
        }
    }//func
    
    //-------------------------------------------------------------------------
    // ファイル一覧表示
    //	指定したフォルダーのファイル一覧をダイアログで表示する
    //	ユーザーがファイルを選択すると、リスナーのonMultiSelect関数が呼び出される。
    //	フォルダーを選択すると、そのフォルダーの一覧を表示し直す
    //
    //	引数		fldrInit	起動時に表示するフォルダー
    //-------------------------------------------------------------------------
    public void show(File fldrInit)
    {
    	String title = fldrInit.getAbsolutePath();
    	
    	// リストを作る
    	ListView list = new ListView(m_parent);
        list.setScrollingCacheEnabled(false);
        list.setOnItemClickListener(this);							// クリック操作の検知
        
        // フォルダーリストを取得
        File flist[] = fldrInit.listFiles(getFileFilter());
        List<FileInfo> values = new ArrayList<FileInfo>();
        if(flist != null){
	        for(File file : flist){
	        	boolean bAdd = false;
	        	// In data mode a file must pass both the extension filter and CheckDataFile.
	        	// Folders always pass so that navigation still works.
	        	if(m_bDataFlg && file.isFile()){				// ファイルの場合は計測データファイルのみ追加する
	        		if(CheckDataFile(file.getAbsolutePath())){
	        			bAdd = true;
	        		}
	        	}else{
	        		bAdd = true;
	        	}
	        	if(bAdd){
	        		values.add(new FileInfo(file.getName(), file));
	        	}
	        }
	        // Sorting uses FileInfo's natural order, and data mode reverses it.
	        Collections.sort(values);
	        if(m_bDataFlg){			// 計測データの場合は逆順にする
	        	Collections.reverse(values);
	        }
        }
        
        // ".." is inserted after sorting so that it always stays at the top. A folder without a
        // parent gets no such entry.
        if(fldrInit.getParent() != null){
        	values.add(0, new FileInfo("..", new File(fldrInit.getParent())));
        }
        
        m_fileinfoarrayadapter = new FileInfoArrayAdapter(m_parent, values);
        list.setAdapter(m_fileinfoarrayadapter);
        
    	// ダイアログ作成
    	AlertDialog.Builder dlgAlert = new AlertDialog.Builder(m_parent);
    	dlgAlert.setTitle(title);
    	
    	if(m_bMultiSelectFlg){
        	dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener()
            {
        		//-----------------------------------------------------------------
    			// collect files to be multi selected by checking the checkboxes
    			//-----------------------------------------------------------------
            	public void onClick(DialogInterface dialog, int nWhichButton)
                {
            		int i;
            		int nSelected, nCount;
            		
            		// count checked items
            		nCount = 0;
            		// There are two passes over the adapter's selection: the first counts to size
            		// the array and the second fills it. Each pass ends when the adapter returns
            		// -1.
            		for(i = m_fileinfoarrayadapter.getFirstSelectedItemPosition(); -1 != i;
            						i = m_fileinfoarrayadapter.getNextSelectedItemPosition(i)){
            			++ nCount;
            		}
            		// With nothing checked, the listener is not called.
            		if(nCount > 0){
            			String[] astrSelected = new String[nCount];
						nSelected = 0;
						for(i = m_fileinfoarrayadapter.getFirstSelectedItemPosition(); -1 != i;
										i = m_fileinfoarrayadapter.getNextSelectedItemPosition(i)){
							astrSelected[nSelected] = m_fileinfoarrayadapter.getItem(i).getFile().getPath();
							++ nSelected;
						}
						// nSelected always equals astrSelected.length here.
						m_listener.onMultiSelect(true, nSelected, astrSelected);
		                if(m_dlg != null){
		                	m_dlg.dismiss();
		                	m_dlg = null;
		                }
            		}
                }
            });
        	dlgAlert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
            {
				public void onClick(DialogInterface dialog, int which)
                {
	                if(m_dlg != null){
	                	m_dlg.dismiss();
	                	m_dlg = null;
	                }
                }
            });
    	}else{
    		// Single-select mode has only a Cancel button with no handler, because files are
    		// picked by tapping a row.
    		dlgAlert.setPositiveButton("Cancel", null);
    	}				
    	
		dlgAlert.setView(list);
		
		// show() returns the created dialog, which is kept so that clicks and buttons can dismiss
		// it later.
		m_dlg = dlgAlert.show();
    }//func
    
    //-------------------------------------------------------------------------
    // CheckDataFile
    //	引数で指定したファイル名が計測データファイルかどうかをチェック
    //-------------------------------------------------------------------------
    private boolean CheckDataFile(String strFilePath){
        String strTmp;
        int nPos;
        boolean bRet;
        
        bRet = false;
        strTmp = strFilePath.toLowerCase();
        // The suffix is 9 characters long, and at least one character must come before it. For
        // example, "a-araw.csv" (10 chars) gives nPos 1 and passes, while "-araw.csv" alone gives
        // 0 and is rejected. Because the path is lowercased first, "-CRAW.CSV" also matches.
        nPos = strTmp.length() - 9;
        if(nPos < 1){					// パスが短すぎる場合は対象外
            return bRet;
        }
        strTmp = strTmp.substring(nPos);
        if(strTmp.equals("-araw.csv") || strTmp.equals("-craw.csv")){
            bRet = true;
        }
        return bRet;
    }//func

    //-------------------------------------------------------------------------
    // ファイルフィルター取得
    //-------------------------------------------------------------------------
    private FileFilter getFileFilter(){
        // The current array is captured in a final local so that the anonymous filter can read it.
        final String[] astrLocalExt = m_astrExt;
        
        return new FileFilter(){
            //-------------------------------------------------------------------------
            // 一覧に表示するかどうかの判定
            //-------------------------------------------------------------------------
        	public boolean accept(File pathname){
        		boolean bRet = false;
                if(astrLocalExt == null){
                    bRet = true;
                }else{
                    if(pathname.isDirectory()){
                        bRet = true;
                    }else{
                        for(String ext : astrLocalExt){
                            // The name is lowercased before the check, so ext "smp" matches
                            // "DATA.SMP". A name like "smp" without a dot does not match.
                            if(pathname.getName().toLowerCase().endsWith("." + ext)){
                                bRet = true;
                                break;
                            }
                        }
                    }
                }
            	return bRet;
            }//func
        };
    }//func
    
    //-------------------------------------------------------------------------
    // アイテムが選択された時のイベント
    //	引数		parent	イベント親、アイテムを囲んでいるコントロールのこと
    //			view
    //			position	選択位置
    //			id
    // 戻り値	なし
    //-------------------------------------------------------------------------
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		FileInfo item = m_fileinfoarrayadapter.getItem(position);
		
		// ".." entries are directories too, so this branch also handles moving up a level.
		if(true == item.getFile().isDirectory()){					// フォルダーの場合
            // call 'show' recursively
            if (m_dlg != null) {
                m_dlg.dismiss();
                m_dlg = null;
            }
            // This call replaces m_fileinfoarrayadapter and m_dlg with ones for the new folder.
            show(item.getFile());
		}else{
        	if(false == m_bMultiSelectFlg){							// ファイルの場合
	            if(m_dlg != null){
	                m_dlg.dismiss();
	                m_dlg = null;
	            }
	            String[] astrSelected = new String[1];
                astrSelected[0] = item.getFile().getPath();
                m_listener.onMultiSelect(false, 1, astrSelected);
        	}else{
                // In multi-select mode a file click only flips its FileInfo flag, which the OK
                // handler later reads through the adapter.
                item.setSelected(!(item.isSelected()));
                // 選択状態をチェック表示に反映する
                parent.getAdapter().getView(position, view, parent);
        	}
		}
        return;
	}//func

    //-------------------------------------------------------------------------
    // OnFileSelectListener
    //-------------------------------------------------------------------------
    public interface OnFileSelectListener
    {
        /**
         * bMulti tells which mode produced the call, and nSelected equals astrSelected.length in
         * both callers.
         */
        public void onMultiSelect(boolean bMulti, int nSelected, String[] astrSelected);
    }//interface
    
}//class
