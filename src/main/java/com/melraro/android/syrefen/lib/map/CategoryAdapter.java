/*
 * Fills a category list from CategoryItem objects whose fields name resources instead of holding
 * them: each item's drawable, string and color names are resolved at bind time through
 * Resources.getIdentifier in the app's own package. Rows are inflated from the layout passed to
 * the constructor, and that layout's child views must carry the tags "category_image" and
 * "category_name". On newer API levels each row also gets a rounded-corner background chosen from
 * the item's border color name.
 */
package com.melraro.android.syrefen.lib.map;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melraro.android.syrefen.lib.R;

import java.util.List;

public class CategoryAdapter extends ArrayAdapter<CategoryItem> {

    /**
     * Layout inflated for every row; the constructor stores the same id it hands to ArrayAdapter.
     */
    private int categoryResourceId = 0;
    private List<CategoryItem> items = null;
    private LayoutInflater mLayoutInflater;
    Context mContext;

    public CategoryAdapter(Context context, int textViewResourcedId, List<CategoryItem> objects) {
        super(context, textViewResourcedId, objects);
        mContext = context;
        categoryResourceId = textViewResourcedId;
        items = objects;
        mLayoutInflater =
                (LayoutInflater)context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;

        // A recycled row is rebound in full below, except that its old background stays when
        // setBorderColor finds no match for the new item's border name.
        if (convertView != null) {
            view = convertView;
        }
        else {
            view = mLayoutInflater.inflate(categoryResourceId,null);
        }

        CategoryItem item = items.get(position);

        // Category icon
        ImageView imageView = (ImageView) view.findViewWithTag("category_image");
        int id = mContext.getResources().getIdentifier(item.getDrawId(),"drawable",mContext.getPackageName());
        imageView.setImageResource(id);


        // Category name
        TextView category_name = (TextView)view.findViewWithTag("category_name");

        // getIdentifier returns 0 when no resource has that name, so each title must name an
        // existing string resource or getString throws.
        int string_id = mContext.getResources().getIdentifier(item.getTitle(),"string",mContext.getPackageName());

        category_name.setText(mContext.getResources().getString(string_id));


        // Text color
        int color_id = mContext.getResources().getIdentifier(item.getTextColor(),"color",mContext.getPackageName());
        category_name.setTextColor(mContext.getResources().getColor(color_id));

        // View.setBackground needs API level 16 or later
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            setBorderColor(view,item.getBorderColor());
        }

        return view;
    }

    /**
     * Always inflates a new row and applies only the border background; the icon and name are left
     * as the layout defines them.
     */
    public View getView(int position){

        View view = mLayoutInflater.inflate(categoryResourceId,null);



        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            CategoryItem item = items.get(position);
            setBorderColor(view,item.getBorderColor());
        }

        return view;
    }

    // viewに対して背景Drawableを各々セット
    public void setBorderColor(View v,String s){
        if(s.equals("category_border_shopping_color")){
            v.setBackground(mContext.getResources().getDrawable(R.drawable.category_corner_shopping));
        }
        else if(s.equals("category_border_public_color")){
            v.setBackground(mContext.getResources().getDrawable(R.drawable.category_corner_public));
        }
        else if(s.equals("category_border_traffic_color")){
            v.setBackground(mContext.getResources().getDrawable(R.drawable.category_corner_traffic));
        }
        else if(s.equals("category_border_eat_color")){
            v.setBackground(mContext.getResources().getDrawable(R.drawable.category_corner_eat));
        }
        else if(s.equals("category_border_lodging_color")){
            v.setBackground(mContext.getResources().getDrawable(R.drawable.category_corner_lodging));
        }
        else if(s.equals("category_border_play_color")){
            v.setBackground(mContext.getResources().getDrawable(R.drawable.category_corner_play));
        }
    }
}
