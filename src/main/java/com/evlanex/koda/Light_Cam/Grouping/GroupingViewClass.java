/*
 * Shows the signed-in user's camera groups as a list, each row holding up to four camera photos,
 * plus a trailing "add group" tile. queryGroupResult reads every record from the grouping
 * database, keeps those whose UserEmail matches MainActivity.USER_EMAIL, appends a placeholder
 * with GroupIndex -1, and installs a new GroupingListAdapter on the supplied ListView. The adapter
 * builds rows from the shared groupSelect list and looks up photos in lastPhotoMap by camera
 * serial. Row buttons hand off to the activity to add, edit, delete or play a group, and the
 * shared isEditing flag blocks edit, delete and play once editing has begun.
 */
package com.evlanex.koda.Light_Cam.Grouping;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlanex.koda.Light_Cam.DeviceList.LightCamViewActivity;
import com.evlanex.koda.MainActivity;
import com.evlanex.koda.R;

import java.util.ArrayList;
import java.util.Map;

public class GroupingViewClass extends ListView {
	public String appName = "SmartHome", logTag = "GroupingViewClass - ";
	public String productName;
	public boolean isEditing = false;
	/**
	 * Backing list for the adapter, filled by queryGroupResult; the placeholder entry is always
	 * added last.
	 */
	public ArrayList<GroupingInformation> groupSelect;
	public LightCamViewActivity activity;
	public ListView listView;
	/**
	 * Not assigned in this class; while it is null every row shows no photos.
	 */
	public Map<String, Bitmap> lastPhotoMap;
	public GroupingDatabase database;
	public GroupingListAdapter adapter;

	public GroupingViewClass(Context c, LightCamViewActivity a, ListView l) {
		super(c);
		activity = a;
		listView = l;
		groupSelect = new ArrayList<GroupingInformation>();
	}
	
	// Get All Grouping
	public void queryGroupResult() {
		if (database != null)
			database = null;
		database = new GroupingDatabase(activity,
				"grouping.db", null, 1);
		
		database.count();			
		// Walks the database indices from high to low, so the list is in reverse index order: a
		// count of 3 reads indices 2, 1, 0. When USER_EMAIL is null nothing matches, and only the
		// placeholder is added.
		for (int i = database.count() - 1; i > -1; i--) {
			GroupingInformation information = database.queryGroupingInformation(i);
			if (information != null) {
				if (MainActivity.USER_EMAIL != null && MainActivity.USER_EMAIL.equals(information.UserEmail))
					groupSelect.add(information);
			}
		}
		// Placeholder entry shown as the "add group" item
		GroupingInformation info = new GroupingInformation("", "", "", "", "", -1, "", "");
		// GroupIndex -1 is the marker that getView uses to draw this entry as the add tile instead
		// of a group row.
		groupSelect.add(info);

		if (adapter != null) {
			adapter = null;
		}
		// The adapter reads groupSelect from this outer instance, so the list must be filled
		// before the adapter is set.
		adapter = new GroupingListAdapter(activity);
		listView.setAdapter(adapter);
	}

	public class GroupingListAdapter extends BaseAdapter {

		public LayoutInflater inflater;
		public int itemHeight;

		public GroupingListAdapter(Context c) {
			inflater = (LayoutInflater) c
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			display.getRealMetrics(dm);
			// Each row is a fixed share of the full physical screen height; getRealMetrics
			// includes the system bars. For example, 1920 px / 3.3 = 581.8, which is truncated to
			// 581.
			double h = dm.heightPixels / 3.3;
			itemHeight = (int) h;
		}

	    /**
	     * Returns null when the map is unset or has no entry for that serial; setImageBitmap(null)
	     * then leaves the image view empty.
	     */
	    public final Bitmap getPhoto(String serialNumber) {
			if (lastPhotoMap != null)
				return lastPhotoMap.get(serialNumber);
			else
				return null;
		}

		public class ViewHolder {
			public TextView groupName;
			public ImageButton editButton;
			public ImageButton deleteButton;
			public ImageView firstImageView;
			public ImageView secondImageView;
			public ImageView thirdImageView;
			public ImageView fourthImageView;
			public ImageView firstImageView2;
			public ImageView secondImageView2;
			public LinearLayout twoDeviceLayout;
			public Button playButton;
			public LinearLayout groupingItemLayout;
			public View groupingAddLayout;
			public RelativeLayout addView;
		}

		@Override
		public int getCount() {
			if (groupSelect != null) {
				return groupSelect.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			if (groupSelect != null) {
				return groupSelect.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new holder and a new inflated row are made on every call; the convertView passed
			// in is not reused.
			ViewHolder holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.light_cam_grouping_list,
					null);

			holder.groupName = (TextView) convertView
					.findViewById(R.id.grouping_list_group_name);
			holder.editButton = (ImageButton) convertView
					.findViewById(R.id.grouping_list_edit_button);
			holder.deleteButton = (ImageButton) convertView
					.findViewById(R.id.grouping_list_delete_button);
			holder.firstImageView = (ImageView) convertView
					.findViewById(R.id.grouping_list_imageView1);
			holder.secondImageView = (ImageView) convertView
					.findViewById(R.id.grouping_list_imageView2);
			holder.thirdImageView = (ImageView) convertView
					.findViewById(R.id.grouping_list_imageView3);
			holder.fourthImageView = (ImageView) convertView
					.findViewById(R.id.grouping_list_imageView4);
			holder.twoDeviceLayout = (LinearLayout) convertView
					.findViewById(R.id.grouping_list_two_device_layout);
			holder.firstImageView2 = (ImageView) convertView
					.findViewById(R.id.grouping_list_imageView1_1);
			holder.secondImageView2 = (ImageView) convertView
					.findViewById(R.id.grouping_list_imageView2_1);
			holder.playButton = (Button) convertView
					.findViewById(R.id.grouping_list_play_button);
			holder.groupingItemLayout = (LinearLayout) convertView
					.findViewById(R.id.grouping_item_layout);
			
			holder.groupingAddLayout = convertView
					.findViewById(R.id.grouping_add_alyout);
			
			// The add area is looked up inside the add layout rather than the whole row.
			holder.addView = (RelativeLayout)(holder.groupingAddLayout.findViewById(R.id.add_layout));
			
			// Forces the row height computed in the constructor, so every row, including the add
			// tile, is the same height.
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT, itemHeight));

			if (groupSelect != null && position < groupSelect.size()) {

				if (groupSelect.get(position).GroupingName != null) {
					holder.groupName
							.setText(groupSelect.get(position).GroupingName);
				}

				String firstCamera = groupSelect.get(position).FirstCamera;
				String secondCamera = groupSelect.get(position).SecondCamera;
				String thirdCamera = groupSelect.get(position).ThirdCamera;
				String fourthCamera = groupSelect.get(position).FourthCamera;
				
				firstCamera.equalsIgnoreCase("none");
				secondCamera.equalsIgnoreCase("none");
				thirdCamera.equalsIgnoreCase("none");
				fourthCamera.equalsIgnoreCase("none");
				
				// 4 is View.INVISIBLE, so the two-device layout still takes up space; in this
				// method it is always hidden.
				holder.twoDeviceLayout.setVisibility(4);

				holder.firstImageView.setImageBitmap(getPhoto(firstCamera));
				holder.secondImageView.setImageBitmap(getPhoto(secondCamera));
				holder.thirdImageView.setImageBitmap(getPhoto(thirdCamera));
				holder.fourthImageView.setImageBitmap(getPhoto(fourthCamera));
				
				// Only the placeholder gets the add listener. Setting visibility to 0
				// (View.VISIBLE) and 4 (View.INVISIBLE) swaps which of the two stacked layouts is
				// shown.
				if (groupSelect.get(position).GroupIndex == -1){
					holder.groupingItemLayout.setVisibility(4);
					holder.groupingAddLayout.setVisibility(0);
					holder.addView.setOnClickListener(new AddClickListener());
				}
				else{
					holder.groupingItemLayout.setVisibility(0);
					holder.groupingAddLayout.setVisibility(4);
				}
			}

			// The position is captured when the row is bound; each listener later reads
			// groupSelect at that index.
			holder.editButton.setOnClickListener(new EditClickListener(
					position));
			holder.deleteButton.setOnClickListener(new DeleteClickListener(
					position));
			holder.playButton.setOnClickListener(new PlayClickListener(position));

			return convertView;
		}
		
		public class AddClickListener implements android.view.View.OnClickListener {
			
			public AddClickListener(){
			}

			@Override
			public void onClick(View v) {
				// Add taps are ignored while the activity's right-hand button is showing.
				if(activity.lightCamRightButton.getVisibility() == View.VISIBLE)
					return;
				activity.pushAddGroupingView(null);
			}
		}

		public class EditClickListener implements
				android.view.View.OnClickListener {

			public int position;

			public EditClickListener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View arg0) {
				if (isEditing)
					return;
				// The flag is set before the edit view opens and is not cleared here. Until other
				// code resets it, later edit, delete and play taps do nothing.
				isEditing = true;

				// Passes the chosen group, while the add listener passes null for a new group.
				activity.pushAddGroupingView(groupSelect.get(position));
			}
		}

		public class DeleteClickListener implements
				android.view.View.OnClickListener {

			public int position;

			public DeleteClickListener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				if (isEditing)
					return;
				AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
				dialog.setTitle(activity
						.getString(R.string.warning));
				dialog.setMessage(String.format(
						activity.getString(R.string.grouping_delete_message),
						groupSelect.get(position).GroupingName));

				// The delete action sits in the negative-button slot with the OK label, and Cancel
				// sits in the positive slot.
				dialog.setNegativeButton(
						activity.getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								GroupingInformation info = groupSelect.get(position);
								// Deletes using the current user's email and productName, which is
								// not set in this class.
								GroupingViewClass.this.database.delete(info, MainActivity.USER_EMAIL, productName);
								
								// Hands control to the activity to rebuild the list after the
								// record is gone.
								activity.initGroupingListComponent();								
								dialog.dismiss();
							}
						});

				dialog.setPositiveButton(
						activity.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				// Together with setCanceledOnTouchOutside(false), this means the dialog can only
				// be closed by one of its two buttons.
				dialog.setCancelable(false);
				AlertDialog alertDialog = dialog.show();
				alertDialog.setCanceledOnTouchOutside(false);
			}
			
		}

		public class PlayClickListener implements
				android.view.View.OnClickListener {

			public int position;

			public PlayClickListener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View arg0) {
				if (isEditing)
					return;

				// Opens the split live view for the whole group at this row.
				activity.presentSplitLiveView(groupSelect.get(position));
			}

		}

	}

}
