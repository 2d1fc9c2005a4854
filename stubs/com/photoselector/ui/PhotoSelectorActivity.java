// Stand-in for the photo picker library com.photoselector (PhotoSelectorActivity), which no
// registry serves. Written from the app's callers (SelectPhotoDialog, RTXMessageDetailActivity and
// CommonUtils.launchActivityForResult): it lets the user pick up to the given number of pictures
// and returns RESULT_OK with an ArrayList<PhotoModel> under the extra "photos". Its UI is built in
// code and uses no app resources.
package com.photoselector.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.photoselector.model.PhotoModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Lists the picture files of the device's pictures folder
 * (Environment.getExternalStoragePublicDirectory(DIRECTORY_PICTURES)), sorted by name, each with a
 * check mark. At most {@link #KEY_MAX} of them can be checked. OK returns the checked ones; Back
 * returns RESULT_CANCELED.
 * <p>
 * Tests: put files into that folder, start the activity with the intent of
 * CommonUtils.launchActivityForResult, click rows of the ListView {@code android.R.id.list}
 * (performItemClick) and the OK button {@code android.R.id.button1}. When the folder has no
 * pictures, {@code android.R.id.empty} shows a text instead of the list.
 */
public class PhotoSelectorActivity extends Activity {

	/** Int extra: how many pictures may be picked (1 when missing). */
	public static final String KEY_MAX = "key_max";
	/** Result extra: ArrayList&lt;PhotoModel&gt; of the picked pictures. */
	public static final String KEY_PHOTOS = "photos";

	private static final List<String> IMAGE_SUFFIXES =
			Arrays.asList(".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp");

	private int max;
	private final List<File> files = new ArrayList<>();
	private ListView listView;
	private Button okButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		max = Math.max(1, getIntent().getIntExtra(KEY_MAX, 1));
		setTitle("选择图片（最多" + max + "张）");
		loadPictures();

		List<String> names = new ArrayList<>();
		for (File file : files) {
			names.add(file.getName());
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		listView = new ListView(this);
		listView.setId(android.R.id.list);
		listView.setChoiceMode(max == 1 ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<>(this,
				max == 1 ? android.R.layout.simple_list_item_single_choice
						: android.R.layout.simple_list_item_multiple_choice, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listView.getCheckedItemCount() > max) {
					listView.setItemChecked(position, false);
					Toast.makeText(PhotoSelectorActivity.this, "最多选择" + max + "张图片", Toast.LENGTH_SHORT).show();
				}
				updateOkButton();
			}
		});
		root.addView(listView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		TextView empty = new TextView(this);
		empty.setId(android.R.id.empty);
		empty.setText("图片文件夹中没有图片");
		empty.setPadding(24, 24, 24, 24);
		root.addView(empty, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		listView.setEmptyView(empty);

		okButton = new Button(this);
		okButton.setId(android.R.id.button1);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnPicked();
			}
		});
		root.addView(okButton, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(root);
		updateOkButton();
	}

	/** The picture files directly inside the pictures folder, by name. */
	private void loadPictures() {
		// Only files directly inside the public Pictures folder with a listed suffix are offered,
		// shown as plain names, whereas the real picker browses the device's photos with
		// thumbnails.
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File[] all = dir.listFiles();
		if (all == null) {
			return;
		}
		Arrays.sort(all);
		for (File file : all) {
			if (file.isFile() && isPicture(file.getName())) {
				files.add(file);
			}
		}
	}

	private static boolean isPicture(String name) {
		String lower = name.toLowerCase(Locale.ROOT);
		for (String suffix : IMAGE_SUFFIXES) {
			if (lower.endsWith(suffix)) {
				return true;
			}
		}
		return false;
	}

	/** OK shows how many are checked and works only when at least one is. */
	private void updateOkButton() {
		int count = listView.getCheckedItemCount();
		okButton.setText("确定(" + count + "/" + max + ")");
		okButton.setEnabled(count > 0);
	}

	private void returnPicked() {
		ArrayList<PhotoModel> photos = new ArrayList<>();
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		for (int i = 0; i < files.size(); i++) {
			if (checked != null && checked.get(i)) {
				photos.add(new PhotoModel(files.get(i).getAbsolutePath()));
			}
		}
		Intent data = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable(KEY_PHOTOS, photos);
		data.putExtras(bundle);
		setResult(RESULT_OK, data);
		finish();
	}
}
