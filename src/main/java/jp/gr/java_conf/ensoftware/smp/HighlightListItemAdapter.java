/*
 * Supplies ListView rows that show a string at a chosen text size. A row is painted green when it
 * is the list's checked position and white otherwise. The size comes from the constructor
 * argument, or from MainActivity.m_nBtnSize through GlobalVariable.m_ma when that argument is zero
 * or less.
 */
package jp.gr.java_conf.ensoftware.smp;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class HighlightListItemAdapter extends ArrayAdapter<String>
{
	int						m_nTextSize = 15;					//文字サイズ

    //-------------------------------------------------------------------------
    // コンストラクタ
    //-------------------------------------------------------------------------
    public HighlightListItemAdapter(Context context, List<String> objects, int nTextSize){
        // Resource id 0 is passed because getView inflates its own layout.
        super(context, 0, objects);					// param0 = resource

		MainActivity ma = GlobalVariable.m_ma;
		
		if(nTextSize > 0){
			m_nTextSize = nTextSize;
		}else{
			// Only this branch dereferences ma, so a positive size works even when
			// GlobalVariable.m_ma is unset.
			m_nTextSize = ma.m_nBtnSize;
		}
	}//func
    
    //---------------------------------------------------------------------
    // iが指す位置のビューを取得
    //---------------------------------------------------------------------
    @Override
    public View getView(int i, View convertView, ViewGroup parent){
        View view;											// 返すことにする

        Context context = getContext();
        
        // 1個分のビューを取得
        view = convertView;
        // A recycled row is reused as it is, and only a null convertView is inflated.
        if(view == null){
            view = ((LayoutInflater)context.getSystemService(
                                    Context.LAYOUT_INFLATER_SERVICE)).
                						inflate(R.layout.highlight_list_item, parent, false);
        }

        // 文字列のセット
        String strItem = getItem(i);
        
        TextView viewName = (TextView)view.findViewById(R.id.textView);			// id = "textView" を渡す
        viewName.setText(strItem);
        viewName.setTextSize(m_nTextSize);
        
        // 選択されている場合はハイライトにする
        ListView lv = (ListView)parent;
        Resources res = context.getResources();

        // Every row sets its background in both cases, so a recycled row never keeps a stale
        // highlight. When nothing is checked, getCheckedItemPosition gives -1 and every row is
        // white.
        if(lv.getCheckedItemPosition() == i){
			view.setBackgroundColor(res.getColor(R.color.green));
		}else{
			view.setBackgroundColor(res.getColor(R.color.white));
		}

        return view;
    }//func
}//class
