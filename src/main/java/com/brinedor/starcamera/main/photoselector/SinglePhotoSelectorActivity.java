/*
 * Queries the device's image store once in onCreate, reading ids only, newest first, and turns
 * each id into a content Uri. The photos appear in a three-column grid of square thumbnails.
 * Tapping a cell returns that Uri as the result data with RESULT_OK and closes the screen.
 */
package com.brinedor.starcamera.main.photoselector;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;

import unnamed.BitmapDecoder;

/**
 * The device's photos, newest first; a tap returns the photo's Uri.
 */
public class SinglePhotoSelectorActivity extends Activity {

    private final ArrayList<Uri> photos = new ArrayList<Uri>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Only the _ID column is read, and sorting by DATE_ADDED descending puts the newest images
        // first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the list empty, which gives an empty grid.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Each id becomes a content Uri under the same collection, which the decoder later
                // opens through the content resolver.
                photos.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
            }
            cursor.close();
        }

        // The grid has three equal columns: a 1080-pixel-wide screen gives 360-pixel cells, and
        // the same size is the decode limit.
        final int cellSize = getResources().getDisplayMetrics().widthPixels / 3;
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public Uri getItem(int position) {
                return photos.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Positions serve as ids, since the Uris are the only data.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = convertView != null ? (ImageView) convertView : new ImageView(SinglePhotoSelectorActivity.this);
                view.setLayoutParams(new GridView.LayoutParams(cellSize, cellSize));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The thumbnail is decoded synchronously each time the cell is bound, with the
                // cell size as the limit. An unreadable image yields null and leaves the cell
                // empty.
                view.setImageBitmap(BitmapDecoder.decode(SinglePhotoSelectorActivity.this, getItem(position), cellSize));
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen Uri travels in the data field of the result Intent.
                setResult(RESULT_OK, new Intent().setData(photos.get(position)));
                finish();
            }
        });
        setContentView(grid);
    }
}
