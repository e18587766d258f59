package com.quarolio.RTH.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quarolio.RTH.R;
import com.quarolio.RTH.Utils.AppConfig;
import com.quarolio.RTH.Utils.AppPref;
import com.quarolio.RTH.Utils.IWeatherStorage;
import com.google.gson.Gson;
import com.mobeta.android.dslv.DragSortListView;

import unnamed.OrderingDragListener;
import unnamed.OrderingDropListener;

/**
 * Settings list. The header's right button toggles an edit mode in which rows can be dragged to
 * reorder.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private View headerView;
    private Button leftButton, editButton;
    
    private DragSortListView dragListView;
    private SettingActivity$ListViewAdapter adapter;
    
    /**
     * Package-private because the adapter reads it in getView to choose between the toggle and the
     * icon.
     */
    boolean isEditing = false;

    public static SettingActivity$ListViewAdapter getAdapter(SettingActivity activity) {
        return activity.adapter;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reached normally only through MyActivity; otherwise it opens MyActivity and closes
        // without animation. The return skips setContentView, so the views and adapter stay null.
        // The overridden finish still stores the ordering list.
        if (!BaseActivity.isStartFromMyActivity) {
            startActivity(new Intent(this, MyActivity.class));
            finish();

            overridePendingTransition(0, 0);
            return;
        }

        setContentView(R.layout.layout_setting);

        showLoading(true);

        initHeaderView();

        dragListView = (DragSortListView) findViewById(R.id.dragListView);
        // The byte selects the package-visible constructor; its value is ignored.
        adapter = new SettingActivity$ListViewAdapter(this, (byte) 0);

        dragListView.setDropListener(new OrderingDropListener(this));
        dragListView.setDragListener(new OrderingDragListener(this));
        // Dragging stays off until edit mode is entered.
        dragListView.setDragEnabled(false);
        dragListView.setAdapter(adapter);

        showLoading(false);
    }

    @Override
    public void finish() {
        // Serialized to JSON on every finish, including the redirect path in onCreate.
        IWeatherStorage.pullS(this, "LATEST_ORDERING_LIST", (new Gson()).toJson(AppConfig.sOrderingList).toString());

        super.finish();
        overridePendingTransition(0, 0);
    }

    private void initHeaderView() {
        headerView = findViewById(R.id.headerView);

        // set the header height to the stored top height
        ViewGroup.LayoutParams headerLayoutParams = headerView.getLayoutParams();
        headerLayoutParams.height = AppPref.getTopHeight();
        headerView.setLayoutParams(headerLayoutParams);

        headerView.findViewById(R.id.titleTextView).setVisibility(View.INVISIBLE);

        leftButton = (Button) headerView.findViewById(R.id.leftButton);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);

        editButton = (Button) headerView.findViewById(R.id.rightButton);
        editButton.setVisibility(View.VISIBLE);
        editButton.setOnClickListener(this);

        View separatorLine = headerView.findViewById(R.id.separatorLine);
        separatorLine.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.leftButton:
                finish();
                break;
            case R.id.rightButton:
                // Entering edit mode hides the back button, so it can only be left through Done.
                // The list is stored on entry, and again by finish after reordering.
                if (!isEditing) {
                    isEditing = true;
                    editButton.setText(R.string.button_done);
                    leftButton.setVisibility(View.GONE);
                    dragListView.setDragEnabled(true);
                    // Re-sorts and redraws so the rows switch between toggles and drag icons.
                    adapter.refresh();

                    IWeatherStorage.pullS(this, "LATEST_ORDERING_LIST", (new Gson()).toJson(AppConfig.sOrderingList).toString());
                } else {
                    isEditing = false;
                    editButton.setText(R.string.button_edit);
                    leftButton.setVisibility(View.VISIBLE);
                    dragListView.setDragEnabled(false);
                    adapter.refresh();
                }
                break;
        }
    }
}
