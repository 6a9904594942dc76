// Stand-in for a multi-image selector library's screen: lists the device's images from MediaStore
// (newest first, at least the minimum size when one is set); in single mode a tap returns that image, in multi mode
// taps check up to the count and the submit button returns them. The paths come back under
// MultiImageSelector.EXTRA_RESULT with RESULT_OK.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class MultiImageSelectorActivity extends Activity {
    static final String EXTRA_SINGLE = "single";
    static final String EXTRA_COUNT = "count";
    static final String EXTRA_MIN_WIDTH = "min_width";
    static final String EXTRA_MIN_HEIGHT = "min_height";
    static final String EXTRA_ORIGIN = "chosen";
    static final String EXTRA_SUBMIT_TEXT = "submit_text";

    private final ArrayList<String> paths = new ArrayList<>();
    private ListView list;
    private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final boolean single = getIntent().getBooleanExtra(EXTRA_SINGLE, false);
        count = getIntent().getIntExtra(EXTRA_COUNT, 9);
        loadImages(getIntent().getIntExtra(EXTRA_MIN_WIDTH, 0), getIntent().getIntExtra(EXTRA_MIN_HEIGHT, 0));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        list = new ListView(this);
        ArrayList<String> names = new ArrayList<>();
        for (String p : paths) {
            names.add(new File(p).getName());
        }
        list.setChoiceMode(single ? ListView.CHOICE_MODE_NONE : ListView.CHOICE_MODE_MULTIPLE);
        // Each row shows only the image's file name in a plain list, whereas the library shows a
        // grid of thumbnails.
        list.setAdapter(new ArrayAdapter<>(this, single ? android.R.layout.simple_list_item_1
                : android.R.layout.simple_list_item_multiple_choice, names));
        ArrayList<String> origin = getIntent().getStringArrayListExtra(EXTRA_ORIGIN);
        for (int i = 0; !single && origin != null && i < paths.size(); i++) {
            list.setItemChecked(i, origin.contains(paths.get(i)));
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (single) {
                    ArrayList<String> one = new ArrayList<>();
                    one.add(paths.get(position));
                    finishWith(one);
                } else if (list.isItemChecked(position) && chosen().size() > count) {
                    list.setItemChecked(position, false);
                    Toast.makeText(MultiImageSelectorActivity.this, "最多选择" + count + "张", Toast.LENGTH_SHORT).show();
                }
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        if (!single) {
            Button done = new Button(this);
            done.setText(getIntent().getStringExtra(EXTRA_SUBMIT_TEXT));
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWith(chosen());
                }
            });
            root.addView(done);
        }
        setContentView(root);
    }

    private void loadImages(int minWidth, int minHeight) {
        boolean sized = minWidth > 0 || minHeight > 0;
        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA},
                sized ? MediaStore.Images.Media.WIDTH + ">=? AND " + MediaStore.Images.Media.HEIGHT + ">=?" : null,
                sized ? new String[]{String.valueOf(minWidth), String.valueOf(minHeight)} : null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (c == null) {
            return;
        }
        while (c.moveToNext()) {
            paths.add(c.getString(0));
        }
        c.close();
    }

    private ArrayList<String> chosen() {
        ArrayList<String> result = new ArrayList<>();
        SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int i = 0; checked != null && i < paths.size(); i++) {
            if (checked.get(i)) {
                result.add(paths.get(i));
            }
        }
        return result;
    }

    private void finishWith(ArrayList<String> result) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(MultiImageSelector.EXTRA_RESULT, result));
        finish();
    }
}
