/*
 * Binds a list of IconTextArrayItem entries to list rows. getView reuses the recycled row or
 * inflates the constructor's layout, then fills the views tagged image, caption and page from the
 * item at the requested position. Items whose heading flag is 1 are drawn as headings, with no
 * page number on a light gray background. All other items show "p" plus the page number on white.
 */
package com.melraro.android.syrefen.lib.userInterface.model;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melraro.android.syrefen.lib.R;

import java.util.List;

/**
 * リスト表示用カスタムアダプタ
 */
public class IconTextArrayAdapter extends ArrayAdapter<IconTextArrayItem>
{
    /**
     * Layout resource inflated for each new row; the constructor also passes it to the superclass.
     */
    private int textViewResourceId;
    private List<IconTextArrayItem> items;
    private LayoutInflater inflater;
    /**
     * コンストラクタ
     */
    public IconTextArrayAdapter(Context context, int textViewResourceId, List<IconTextArrayItem> items) 
    {   
        super(context, textViewResourceId, items);
        this.textViewResourceId = textViewResourceId;
        this.items = items;
        inflater =
                (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }   
  
    /**
     * リスト表示
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {   
        View view;
        if(convertView != null) 
        {   
            view = convertView;
        } 
        else 
        {   
            view = inflater.inflate(this.textViewResourceId, null);
        }  
        // 現在の要素
        IconTextArrayItem item = items.get(position);
  
        // 画像の設定
        ImageView imageView = (ImageView)view.findViewWithTag("image");
        // The row layout must hold views tagged image, caption and page, plus one with id
        // list_RelativeLayout; if any is missing the lookup yields null and the following call
        // throws.
        imageView.setImageBitmap(item.getImage());
        // タイトルの設定
        TextView textViewCaption = (TextView)view.findViewWithTag("caption");
        textViewCaption.setText(item.getCaption());
        
        // ページ番号の設定
        TextView textViewPage = (TextView)view.findViewWithTag("page");
        // For page 12 this builds "p12"; the text is built for every row but shown only for
        // non-headings.
        String page = "p" + item.getPage();
        
        if(item.getHeadingFlg() != 1)
        {
        	textViewPage.setText(page);
        }
        else
        {
        	// ヘッダの場合は、ページ番号を表示しない
        	textViewPage.setText("");
        }
        
        // Both branches set a color because a recycled row may still carry the gray of an earlier
        // heading; only flag value 1 counts as a heading.
        if(item.getHeadingFlg() == 1)
        {
        	// ヘッダの場合、背景色をグレー
        	RelativeLayout listRelativeLayout = (RelativeLayout) view.findViewById(R.id.list_RelativeLayout);
        	listRelativeLayout .setBackgroundColor(Color.LTGRAY);
        }else
        {
        	// 背景色をホワイト
        	RelativeLayout listRelativeLayout = (RelativeLayout) view.findViewById(R.id.list_RelativeLayout);
        	listRelativeLayout .setBackgroundColor(Color.WHITE);
        }
        
        return view; 
    }
}
