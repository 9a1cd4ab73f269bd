/*
 * Drives the screen for creating or editing a camera group, where up to four cameras are picked
 * from a list, the group is named, and the result is written to the grouping database. The
 * selection is kept in selectedUids as camera UIDs. After each change the split preview layouts
 * are cleared, a GroupingLayoutUpdater is posted on the UI thread, and the list adapter is rebuilt
 * so the row marks follow the selection. The finish button checks the name and the camera count,
 * then saveGrouping inserts or updates the row and asks the activity to hide this view. cleanUI
 * and initSelectedIndex reset the state between uses.
 */
package com.evlanex.koda.Light_Cam.Grouping;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.device.setup.LogUtil;
import app.live.GroupingLayoutUpdater;

import com.evlanex.koda.Light_Cam.DeviceList.LightCamViewActivity;
import com.evlanex.koda.MainActivity;
import com.evlanex.koda.R;

import java.util.ArrayList;
import java.util.Map;

public class AddGroupingClass {
    public String logTag = "SmartHome";
    public String logPrefix = "AddGroupingView - ";
    public LightCamViewActivity activity;
    public GroupingDatabase database;
    public EditText nameEditText;

    public ListView deviceListView;
    /**
     * UIDs of the chosen cameras, in pick order. That order decides which of the four camera slots
     * each UID lands in when the group is saved.
     */
    public ArrayList<String> selectedUids;
    public GroupingDeviceAdapter deviceAdapter;
    /**
     * Non-null while an existing group is being edited. saveGrouping then updates that group's
     * row, found by its GroupIndex, instead of adding a new row.
     */
    public GroupingInformation editingGroup;
    /**
     * A quarter of the list's measured height, set once the first layout pass has run; every row
     * is given this height, so four rows fill the list.
     */
    public int itemHeight;

    /**
     * Sizes of the split layout as read in the constructor; initSelectedIndex does nothing while
     * either one is zero.
     */
    public int splitWidth = 0;
    public int splitHeight = 0;
    public LinearLayout splitLayout, splitTopLayout, splitBottomLayout;

    public ImageView previewImageA, previewImageB, previewImageC, previewImageD;
    public int maxSelectionCount = 4;
    public String productName;
    /**
     * Set by saveGrouping and cleared by cleanUI, initSelectedIndex and the dialog buttons; while
     * it is true, finish clicks return at once, so a second tap cannot save twice.
     */
    public boolean isFinish;
    /**
     * Maps a camera UID to its preview bitmap and is handed to every new adapter.
     */
    public Map<String, Bitmap> thumbnailMap;

    /**
     * Wires up views and listeners, opens the database and loads the editing group's selection.
     * The adapter is attached only after the first global layout, because itemHeight needs the
     * list's measured height.
     */
    public AddGroupingClass(LightCamViewActivity activity, View rootView, Map<String, Bitmap> thumbnailMap, GroupingInformation Information) {
        this.activity = activity;
        this.thumbnailMap = thumbnailMap;
        selectedUids = new ArrayList<>();

        nameEditText = rootView.findViewById(R.id.grouping_name);
        nameEditText.setSelection(nameEditText.getText().toString().length());
        ImageButton imageButton = rootView.findViewById(R.id.grouping_hidden_keyboard);
        imageButton.setOnClickListener(new HideKeyboardClickListener());

        deviceListView = rootView.findViewById(R.id.grouping_device_list_view);
        deviceAdapter = new GroupingDeviceAdapter(activity , thumbnailMap);

        ViewTreeObserver observer1 = deviceListView.getViewTreeObserver();
        Log.e(logTag, logPrefix + "AddGroupingClass -> observer1.isAlive():" + observer1.isAlive());
        if (observer1.isAlive()) {
            // Runs once: the listener removes itself, so later layout passes neither recompute
            // itemHeight nor reset the adapter.
            observer1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    observer1.removeOnGlobalLayoutListener(this);
                    // For example, an 800-pixel list gives rows 200 pixels high.
                    itemHeight = deviceListView.getHeight() / 4;

                    deviceListView.setAdapter(deviceAdapter);
                    deviceListView.setOnItemClickListener(new DeviceItemClickListener());

                    deviceListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

        splitLayout = rootView.findViewById(R.id.grouping_split_layout);
        splitLayout.getViewTreeObserver();

        splitTopLayout = rootView.findViewById(R.id.grouping_split_top_layout);
        splitBottomLayout = rootView.findViewById(R.id.grouping_split_bottom_layout);

        Button finishButton = (Button) rootView.findViewById(R.id.grouping_finish);
        finishButton.setOnClickListener(new FinishClickListener());

        database = new GroupingDatabase(activity, "grouping.db", null, 1);

        // Read before layout has run, these sizes can be 0, in which case the initSelectedIndex
        // call below returns without loading the selection.
        splitWidth = splitLayout.getWidth();
        splitHeight = splitLayout.getHeight();
        Log.e(logTag, logPrefix + "AddGroupingClass -> splitScreen...width:" + splitWidth + " splitScreenHeight:" + splitHeight);

        if(Information != null){
            editingGroup = Information;
        }
        initSelectedIndex();
    }

    /**
     * Callers run this before posting GroupingLayoutUpdater, so the previews for the old selection
     * are removed first and both halves start out hidden.
     */
    public final void clearSplitViews(){
        splitLayout.removeAllViews();
        splitTopLayout.removeAllViews();
        splitTopLayout.setVisibility(View.INVISIBLE);
        splitBottomLayout.removeAllViews();
        splitBottomLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Resets the view to a new, empty group: the default name with the cursor at its end, no
     * selection, no editing target, a fresh adapter and finish enabled again. It runs on the UI
     * thread because it touches views.
     */
    public void cleanUI(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                nameEditText.setText(activity.getString(R.string.light_cam_list_group_text));
                nameEditText.setSelection(nameEditText.getText().toString().length());

                selectedUids.clear();
                clearSplitViews();

                editingGroup = null;
                if(deviceAdapter != null){
                    deviceAdapter= null;
                }

                deviceAdapter = new GroupingDeviceAdapter(activity , thumbnailMap);
                deviceListView.setAdapter(deviceAdapter);
                isFinish = false;
            }
        });
    }

    /**
     * Toggles the tapped camera. A selected UID is removed, and an unselected one is added unless
     * maxSelectionCount are already chosen, in which case the tap returns without a refresh. List
     * positions map straight onto MainActivity.CameraList, which the adapter lists in the same
     * order.
     */
    public class DeviceItemClickListener implements AdapterView.OnItemClickListener
    {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            String uid;
            boolean isExist = false;
            if(position != ListView.INVALID_POSITION){
                uid = MainActivity.CameraList.get(position).getUID();
                MainActivity.CameraList.get(position).getName();
                for(int j=0; j<selectedUids.size(); j++){
                    if(selectedUids.get(j).equals(uid)){
                        isExist = true;
                        selectedUids.remove(j);
                        break;
                    }
                }

                if(!isExist){
                    if(selectedUids.size() == maxSelectionCount)
                        return;

                    selectedUids.add(uid);
                }

                // A new adapter is built so that every row's mark is redrawn from selectedUids.
                if(deviceAdapter != null)
                    deviceAdapter = null;
                deviceAdapter = new GroupingDeviceAdapter(activity , thumbnailMap);
                deviceListView.setAdapter(deviceAdapter);

                clearSplitViews();
                activity.runOnUiThread(new GroupingLayoutUpdater(AddGroupingClass.this));
            }
        }
    }

    /**
     * Checks, in this order, for an empty name, then for fewer than two cameras, then for exactly
     * four cameras, which must be confirmed before saving. Two or three cameras are saved at once.
     */
    public class FinishClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View arg0)
        {
            if(isFinish){
                LogUtil.appendAndLog(new StringBuilder(), logPrefix, "finishButtonOnClick -> isFinish is true...return", logTag);
                return;
            }

            if (nameEditText.getText().length() == 0){
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(R.string.attention));
                builder.setMessage(activity.getString(R.string.grouping_message3));
                builder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        isFinish = false;
                    }
                });
                builder.setCancelable(false);
                AlertDialog alertDialog = builder.show();
                alertDialog.setCanceledOnTouchOutside(false);
                return;
            }

            if(selectedUids.size() < 2){
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(R.string.attention));
                builder.setMessage(activity.getString(R.string.grouping_message1));
                builder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        isFinish = false;
                    }
                });
                builder.setCancelable(false);
                AlertDialog alertDialog = builder.show();
                alertDialog.setCanceledOnTouchOutside(false);
                return;
            }

            // Only the confirm button saves; cancel leaves isFinish false so finish can be tried
            // again.
            if(selectedUids.size() == 4){
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(R.string.attention));
                builder.setMessage(activity.getString(R.string.grouping_message2));
                builder.setPositiveButton(activity.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveGrouping(AddGroupingClass.this);
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        isFinish = false;
                    }
                });
                builder.setCancelable(false);
                AlertDialog alertDialog = builder.show();
                alertDialog.setCanceledOnTouchOutside(false);
                return;
            }

            saveGrouping(AddGroupingClass.this);
        }
    }

    /**
     * Maps selectedUids, in order, onto the four camera slots and fills the unused slots with
     * "none", then updates or inserts the row and hides the view. For example, [A, B] is stored as
     * A, B, none, none.
     */
    public static void saveGrouping(AddGroupingClass addGroupingClass){
        addGroupingClass.isFinish = true;

        String first_camera = "none";
        String second_camera = "none";
        String third_camera = "none";
        String fourth_camera = "none";
        for(int i=0; i<addGroupingClass.selectedUids.size(); i++){
            switch (i){
                case 0:
                    first_camera = addGroupingClass.selectedUids.get(i);
                    break;

                case 1:
                    second_camera = addGroupingClass.selectedUids.get(i);
                    break;

                case 2:
                    third_camera = addGroupingClass.selectedUids.get(i);
                    break;

                case 3:
                    fourth_camera = addGroupingClass.selectedUids.get(i);
                    break;
            }
        }

        int groupCount = -1;
        addGroupingClass.nameEditText.getText().toString();
        // When editing, the row is matched by the original group's GroupIndex, so the group keeps
        // its place in the order.
        if(addGroupingClass.editingGroup != null){
            addGroupingClass.database.updateGrouping(addGroupingClass.nameEditText.getText().toString(), first_camera, second_camera,
                    third_camera, fourth_camera, addGroupingClass.editingGroup.GroupIndex, MainActivity.USER_EMAIL, addGroupingClass.productName);
        }else{
            // The first group in the table gets index 0.
            if(addGroupingClass.database.count() == 0){
                addGroupingClass.database.add(addGroupingClass.nameEditText.getText().toString(), first_camera, second_camera,
                        third_camera, fourth_camera, 0, MainActivity.USER_EMAIL, addGroupingClass.productName);
            }else{
                // Otherwise the new index is one past that of the row indexed count minus one.
                // With 3 rows indexed 0, 1 and 2, the lookup is for 2 and the new group gets 3.
                // delete renumbers rows from zero, which keeps these indexes contiguous.
                GroupingInformation information = addGroupingClass.database.queryGroupingInformation(addGroupingClass.database.count() - 1);
                groupCount = information.GroupIndex + 1;
                addGroupingClass.database.add(addGroupingClass.nameEditText.getText().toString(), first_camera, second_camera,
                        third_camera, fourth_camera, groupCount, MainActivity.USER_EMAIL, addGroupingClass.productName);
            }
        }

        addGroupingClass.activity.hiddenAddGroupingView();
    }

    /**
     * Hides the soft keyboard using the focused view's window token, falling back to a new View
     * when nothing has focus so that getWindowToken is not called on null.
     */
    public void hideKeyboard(Activity activity)
    {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null)
            view = new View(activity);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public class HideKeyboardClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            hideKeyboard(activity);
        }
    }

    /**
     * Rebuilds selectedUids from editingGroup, skipping "none" slots, or sets the default name
     * when creating a group. It then drops UIDs that are no longer in MainActivity.CameraList and
     * refreshes the previews and the list.
     */
    public void initSelectedIndex(){
        if(splitWidth == 0 || splitHeight == 0)
            return;

        isFinish = false;
        if(selectedUids == null)
            selectedUids = new ArrayList<>();
        else
            selectedUids.clear();

        if(editingGroup != null){
            nameEditText.setText(editingGroup.GroupingName);
            if(!editingGroup.FirstCamera.equals("none"))
                selectedUids.add(editingGroup.FirstCamera);
            if(!editingGroup.SecondCamera.equals("none"))
                selectedUids.add(editingGroup.SecondCamera);
            if(!editingGroup.ThirdCamera.equals("none"))
                selectedUids.add(editingGroup.ThirdCamera);
            if(!editingGroup.FourthCamera.equals("none"))
                selectedUids.add(editingGroup.FourthCamera);
        }else{
            nameEditText.setText(activity.getString(R.string.light_cam_list_group_text));
        }

        // drop selected cameras that are no longer in the camera list
        boolean isTheCameraExist;
        for(int i=0; i<selectedUids.size(); i++){
            isTheCameraExist = false;
            for(int j=0; j< MainActivity.CameraList.size(); j++){
                if(selectedUids.get(i).equals(MainActivity.CameraList.get(j).getUID())){
                    isTheCameraExist = true;
                    break;
                }
            }

            if(!isTheCameraExist){
                selectedUids.remove(i);
                // Steps back so the element that shifted into slot i is also checked. For [A, B,
                // C] with B gone, B is removed at i = 1, i drops to 0, and the loop's increment
                // then checks C at 1.
                i--;
            }
        }

        clearSplitViews();
        activity.runOnUiThread(new GroupingLayoutUpdater(this));

        if(deviceAdapter != null)
            deviceAdapter = null;
        deviceAdapter = new GroupingDeviceAdapter(activity , thumbnailMap);
        deviceListView.setAdapter(deviceAdapter);
    }

    /**
     * Lists every camera in MainActivity.CameraList order with its name, its thumbnail and a mark
     * when its UID is in selectedUids. deviceNames and thumbnails are parallel lists indexed by
     * row position.
     */
    public class GroupingDeviceAdapter extends BaseAdapter{
        public ArrayList<Bitmap> thumbnails = new ArrayList<>();
        public ArrayList<String> deviceNames = new ArrayList<>();
        public LayoutInflater inflater ;

        public GroupingDeviceAdapter(Context context, Map<String, Bitmap> thumbnailMap){
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // With no camera list, both lists stay empty and getCount reports zero rows.
            if(MainActivity.CameraList == null)
            {
                return;
            }

            for(int j=0; j<MainActivity.CameraList.size(); j++)
            {
                String name = MainActivity.CameraList.get(j).getName();
                deviceNames.add(name);
                notifyDataSetChanged();

                String uid = MainActivity.CameraList.get(j).getUID();
                Bitmap thumb = thumbnailMap.get(uid);
                // A null entry is still added so that thumbnails keeps the same positions as
                // deviceNames.
                if(thumb == null)
                {
                    thumbnails.add(null);
                }
                else
                {
                    thumbnails.add(thumb);
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return (deviceNames != null)? deviceNames.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return (deviceNames != null)?deviceNames.get(position):null;
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Each row is inflated anew instead of reusing convertView, so no mark can carry over
            // from a recycled row.
            convertView = inflater.inflate(R.layout.light_cam_grouping_device_list, null);

            TextView text = (TextView)convertView.findViewById(R.id.grouping_device_list_name);
            text.setText(deviceNames.get(position));

            ImageView imageView = (ImageView)convertView.findViewById(R.id.grouping_device_list_imageView);
            Bitmap thumb = null;
            if(position < thumbnails.size())
                thumb =  thumbnails.get(position);
            if(thumb != null){
                imageView.setImageBitmap(thumb);
            }else{
                imageView.setImageBitmap(null);
            }

            ImageView selectedView = (ImageView)convertView.findViewById(R.id.grouping_device_list_selected);
            String currentCameraUid;
            // The row's camera is found by its position, then its UID is checked against the
            // selection.
            for(int j=0; j<MainActivity.CameraList.size(); j++){
                currentCameraUid = MainActivity.CameraList.get(j).getUID();
                if(j == position){
                    for(int k=0; k<selectedUids.size(); k++){
                        if(currentCameraUid.equals(selectedUids.get(k))){
                            selectedView.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                }
            }

            // Each row is forced to itemHeight, so four rows fill the visible list.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    itemHeight);
            convertView.setLayoutParams(param);
            return convertView;
        }
    }
}
