/*
 * Holds one file-list entry: a display name, its File, and a selection flag that
 * FileInfoArrayAdapter reads to draw check marks.
 */
package jp.gr.java_conf.ensoftware.smp;

import java.io.File;

//-----------------------------------------------------------------------------
// ファイル一覧の1項目（表示名、ファイル、選択状態）
//-----------------------------------------------------------------------------
public class FileInfo implements Comparable<FileInfo>
{
	private String		m_strName;			// 表示名
	private File		m_file;				// ファイル
	private boolean		m_bSelected;		// true=選択されている（複数選択用）

	public FileInfo(String strName, File file){
		m_strName = strName;
		m_file = file;
		m_bSelected = false;
	}

	public String getName(){
		return m_strName;
	}

	public File getFile(){
		return m_file;
	}

	public boolean isSelected(){
		return m_bSelected;
	}

	public void setSelected(boolean bSelected){
		m_bSelected = bSelected;
	}

	//-------------------------------------------------------------------------
	// 比較　フォルダーが先、次に名前順
	//-------------------------------------------------------------------------
	@Override
	public int compareTo(FileInfo another){
		// isDirectory is asked on every comparison, so the order reflects the file system at the
		// time of sorting.
		boolean bDir1 = m_file.isDirectory();
		boolean bDir2 = another.getFile().isDirectory();
		if(bDir1 != bDir2){
			return bDir1 ? -1 : 1;
		}
		// Case is ignored, so "Data" and "data" compare as equal.
		return m_strName.compareToIgnoreCase(another.getName());
	}
}
