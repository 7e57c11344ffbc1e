/*
 * Adapter over MediaStore image IDs that draws each grid cell as an ImageView holding that ID's
 * micro thumbnail, fetched through the content resolver while getView runs. Recycled cell views
 * are reused.
 */
package com.melraro.android.syrefen.lib.camera;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

public class RollBitmapAdapter extends ArrayAdapter<Long> {

    private Context mContext;
    private int resourceId;

    public RollBitmapAdapter(Context context, int textViewResourceId, List<Long> objects){
        super(context, textViewResourceId, objects);

        mContext = context;
        resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        View view;

        if(convertView == null){
            LayoutInflater inflater =(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the item layout is used on its own.
            view = inflater.inflate(resourceId, null);
        }else{
            view = convertView;
        }
        ContentResolver resolver = mContext.getContentResolver();
        // The item layout's root has to be an ImageView, because the view is cast to one directly.
        ImageView iv = (ImageView)view;
        Bitmap bmp = MediaStore.Images.Thumbnails.getThumbnail(resolver,
                getItem(position), MediaStore.Images.Thumbnails.MICRO_KIND, null);

        iv.setImageBitmap(bmp);

        return iv;
    }

    /**
     * Does nothing, so the adapter's list is emptied only by whoever owns it, as
     * CameraRollFragment does with myList.
     */
    @Override
    public void clear() {
        // 何もしない
    }
}
