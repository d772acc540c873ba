/*
 * Shows a list of FileInfo as rows with the name and a check mark on selected items, and finds
 * selected items by position. A caller can walk every selected item in order by calling
 * getFirstSelectedItemPosition, then getNextSelectedItemPosition, until it gets -1.
 */
package jp.gr.java_conf.ensoftware.smp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.List;

//-----------------------------------------------------------------------------
// ファイル一覧用アダプタ
//-----------------------------------------------------------------------------
public class FileInfoArrayAdapter extends ArrayAdapter<FileInfo>
{
    //-------------------------------------------------------------------------
    // コンストラクタ
    //-------------------------------------------------------------------------
    public FileInfoArrayAdapter(Context context, List<FileInfo> objects){
        // getView makes its own row, so resource 0 is passed.
        super(context, 0, objects);
    }//func

    //-------------------------------------------------------------------------
    // 最初に選択されている項目の位置　なければ -1
    //-------------------------------------------------------------------------
    public int getFirstSelectedItemPosition(){
        return getNextSelectedItemPosition(-1);
    }//func

    //-------------------------------------------------------------------------
    // i より後で選択されている項目の位置　なければ -1
    //-------------------------------------------------------------------------
    public int getNextSelectedItemPosition(int i){
        // Starting at i+1 makes -1 a valid start, which is how getFirstSelectedItemPosition scans
        // from position 0.
        for(int j = i + 1; j < getCount(); j++){
            if(getItem(j).isSelected()){
                return j;
            }
        }
        return -1;
    }//func

    //---------------------------------------------------------------------
    // iが指す位置のビューを取得
    //	名前を表示し、選択されている項目にはチェックを付ける
    //---------------------------------------------------------------------
    @Override
    public View getView(int i, View convertView, ViewGroup parent){
        // Recycled rows are reused as they are, so the cast assumes every row was made by this
        // method.
        CheckedTextView view = (CheckedTextView)convertView;
        if(view == null){
            // The framework row is one CheckedTextView whose mark shows only when checked.
            view = (CheckedTextView)LayoutInflater.from(getContext()).
                        inflate(android.R.layout.simple_list_item_checked, parent, false);
        }

        FileInfo item = getItem(i);
        view.setText(item.getName());
        // Both the text and the check state are set on every call, because a recycled row still
        // carries the values of its previous item.
        view.setChecked(item.isSelected());

        return view;
    }//func
}//class
