/*
 * Lists custom sticker packs under four fixed header rows: a title, an action row with camera,
 * gallery and made-stickers buttons, an ad row, and a second title. Sticker rows come from
 * StickerManager; onCreate asks it for an update, and onResponse fetches the list again. Tapping a
 * sticker row toggles its enabled flag in shared preferences if it is a type 1 sticker or its
 * package is installed, and otherwise opens its store page. The camera and gallery buttons first
 * recreate a custom image file, then start an activity. Its result is decoded to a bitmap bounded
 * by the screen size and handed to the imoji editor, and the editor's own result opens the
 * made-stickers list.
 */
package com.brinedor.keyboard.emoji.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.cache.CustomImageCache;
import com.android.inputmethod.keyboard.KeyboardRefresher;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.flurry.android.FlurryAgent;
import com.brinedor.adloadhelper.ads.AnimateNativeAdViewLayout;
import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.CustomedStickersListActivity;
import com.brinedor.keyboard.emoji.FotoApplication;
import com.brinedor.keyboard.emoji.MainActivity;
import com.brinedor.keyboard.emoji.ads.AdViewInThemeMiddle;
import com.brinedor.keyboard.emoji.fragment.FotoImojiEditorActivity;
import com.brinedor.keyboard.emoji.stickers.StickerManager;
import com.brinedor.keyboard.emoji.stickers.StickerModel;
import com.brinedor.keyboard.emoji.theme.ThemeUtils;
import com.brinedor.keyboard.emoji.ui.dialog.ImeNoticeDialog;
import com.brinedor.keyboard.emoji.utils.AdUnitIdProvider;
import com.brinedor.keyboard.emoji.utils.DensityUtil;
import com.brinedor.keyboard.emoji.utils.PackageUtils;

import io.fabric.sdk.android.Fabric;
import io.imoji.sdk.objects.Imoji;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as a listener in three roles: onItemClick for list rows, onClick for the buttons in the
 * action row, and onResponse as the StickerManager callback passed in requestStickerUpdate.
 */
public class CustomStickersFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        StickerManager.StickerUpdateCallback {

    /**
     * Created in onCreateView; onResponse can arrive before that, which is why it checks for null.
     */
    private StickerListAdapter adapter;
    /**
     * Replaced rather than changed in place by onResponse; the adapter reads this field on every
     * call, so notifyDataSetChanged is enough to show the new list.
     */
    private List<StickerModel> stickers;

    /**
     * Set by createImageFile when the camera is launched; the camera writes its photo here, and
     * the REQUEST_CAPTURE_IMAGE result decodes it.
     */
    private File tempImageFile;

    /**
     * Request codes route results in onActivityResult; the editor uses the literal 1001, so these
     * must stay distinct from it.
     */
    private final int REQUEST_PICK_IMAGE = 1;
    private final int REQUEST_CAPTURE_IMAGE = 2;

    private SharedPreferences prefs;
    private AnimateNativeAdViewLayout adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds each sticker's enabled flag, read and written through AdUnitIdProvider by getView,
        // onResume and toggleSticker.
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        stickers = StickerManager.getInstance().getStickersList();
        // Until onResponse runs, the list read on the line above is what the adapter shows.
        requestStickerUpdate();
    }

    private void requestStickerUpdate() {
        StickerManager.getInstance().updateStickerConfig(this);
    }

    @Override
    public void onResponse() {
        // Fetches the list again instead of keeping the earlier reference, then redraws only if
        // the list view already exists.
        stickers = StickerManager.getInstance().getStickersList();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Rows 0 to 3 are fixed headers and every later row is a sticker, so position p shows
     * stickers.get(p - 4); with 6 stickers getCount returns 10 and position 7 shows
     * stickers.get(3).
     */
    private class StickerListAdapter extends BaseAdapter {
        private static final int TITLE = 0;
        private static final int STICKER_ACTION = 1;
        private static final int AD_VIEW = 2;
        private static final int STICKER_ITEM = 3;

        @Override
        public int getViewTypeCount() {
            // ListView needs every value returned by getItemViewType to be below this count; the
            // four types run from 0 to 3.
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            int type = TITLE;
            // Position 1 is the action row, 2 the ad row, 0 and 3 are titles, and every position
            // from 4 up is a sticker.
            if (position < 4) {
                switch (position) {
                    case 1:
                        type = STICKER_ACTION;
                        break;
                    case 2:
                        type = AD_VIEW;
                        break;
                    case 0:
                    case 3:
                    default:
                        type = TITLE;
                        break;
                }
            } else {
                type = STICKER_ITEM;
            }
            return type;
        }

        @Override
        public int getCount() {
            return stickers.size() + 4;
        }

        @Override
        public Object getItem(int position) {
            // No item objects are exposed; onItemClick looks the sticker up in the list by
            // position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is not reused, so every call inflates a new row.
            View itemView = null;
            switch (getItemViewType(position)) {
                case TITLE:
                    // Position 0 gets the diy_emoji title; the other title row, position 3, gets
                    // foto_emoji.
                    itemView = LayoutInflater.from(getContext()).inflate(R.layout.foto_theme_selection_title, parent, false);
                    ((TextView) itemView.findViewById(R.id.foto_theme_selection_title))
                            .setText(position == 0 ? R.string.diy_emoji : R.string.foto_emoji);
                    break;
                case STICKER_ACTION:
                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.foto_item_custom_sticker_actions, parent, false);
                    View cameraView = itemView.findViewById(R.id.custom_bg_camera);
                    View pictureView = itemView.findViewById(R.id.custom_bg_picture);
                    // All three buttons report to onClick, which tells them apart by view id.
                    cameraView.setOnClickListener(CustomStickersFragment.this);
                    pictureView.setOnClickListener(CustomStickersFragment.this);

                    View checkMadeStickersTv = itemView.findViewById(R.id.tv_check_made_stickers);
                    checkMadeStickersTv.setOnClickListener(CustomStickersFragment.this);

                    break;
                case AD_VIEW:
                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.foto_theme_ad_item, parent, false);

                    // A single ad view serves the fragment: it is created for the first ad row and
                    // refreshed each time the row is rebuilt after that.
                    if (adView == null) {
                        adView = new AnimateNativeAdViewLayout(FotoApplication.getInstance(), new AdViewInThemeMiddle(FotoApplication.getInstance()), "YOUR_FACEBOOK_PLACEMENT_ID", 20 * 60 * 1000, null);
                    } else {
                        adView.refreshAd();
                    }

                    RelativeLayout adContainer = (RelativeLayout) itemView.findViewById(R.id.foto_bottom_adview);
                    adContainer.removeAllViews();
                    // A view can have only one parent and addView throws otherwise, so the shared
                    // ad view is detached from any earlier container first.
                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                    adContainer.addView(adView);

                    break;
                case STICKER_ITEM:
                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.foto_item_custom_sticker_layout, parent, false);
                    StickerItemLayout sticker = (StickerItemLayout) itemView.findViewById(R.id.sil);
                    StickerModel model = stickers.get(position - 4);

                    sticker.setStickerName(model.getName());
                    sticker.setStickerCover(model.getPreviewUrl());
                    // The tile's selected state mirrors the preference; toggleSticker later reads
                    // it back through isSelected to choose which way to flip.
                    sticker.setSelected(AdUnitIdProvider.isStickerEnabled(prefs, model.getId()));
                    // Type 1 stickers are local and need no package, so they always show as
                    // installed; other types check their package name.
                    if (model.getType() == 1) {
                        sticker.setApkDownloaded(true);
                    } else {
                        sticker.setApkDownloaded(PackageUtils.isAppInstalled(getContext(), model.getPackageName()));
                    }
                    break;
                default:
                    break;
            }
            itemView.setTag(getItemViewType(position));
            return itemView;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // An enabled sticker whose package is no longer installed is switched off, so the rows
        // built afterwards show it as not selected. Type 1 stickers need no package, as in getView.
        if (stickers != null && stickers.size() > 0) {
            for (StickerModel model : stickers) {
                if (AdUnitIdProvider.isStickerEnabled(prefs, model.getId()) && model.getType() != 1) {
                    if (!PackageUtils.isAppInstalled(getContext(), model.getPackageName())) {
                        AdUnitIdProvider.disableSticker(prefs, model.getId());
                    }
                }
            }
        }
    }

    public CustomStickersFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout root is itself the ListView, and it is returned as the fragment's
        // view.
        final ListView listView = (ListView) inflater.inflate(R.layout.fragment_custom_stickers_listview, container, false);
        adapter = new StickerListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A touch that starts on the list hides the soft keyboard when MainActivity
                // reports it shown; returning false lets the list still scroll and deliver item
                // clicks.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // Assumes the host is MainActivity; getContext is null once the fragment is
                    // detached, hence the null check.
                    MainActivity activity = (MainActivity) CustomStickersFragment.this.getContext();
                    if (activity != null && activity.isKeyboardShown()) {
                        InputMethodManager imm = (InputMethodManager)
                                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(listView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                return false;
            }
        });
        return listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // While the keyboard isn't enabled, any row tap shows the notice dialog, whose got-it
        // callback opens the input method picker, and nothing is toggled.
        if (! ((MainActivity) getActivity()).isKeyboardEnabled()) {
            new ImeNoticeDialog(getContext(), new ImeNoticeDialog.DismissCallback() {
                @Override
                public void onGotIt() {
                    ((MainActivity) getActivity()).showInputPicker();
                }
            }).show();
        } else if (position > 3) {
            // Header rows 0 to 3 are ignored; a sticker row maps to stickers.get(position - 4).
            StickerModel stickerModel = stickers.get(position - 4);
            // local stickers
            if (stickerModel.getType() == 1) {
                // The StickerItemLayout inside the tapped row holds the current selected state
                // that toggleSticker flips.
                toggleSticker((StickerItemLayout)view.findViewById(R.id.sil), stickerModel.getId());
            } else {
                if (PackageUtils.isAppInstalled(getContext(), stickerModel.getPackageName())) {
                    toggleSticker((StickerItemLayout)view.findViewById(R.id.sil), stickerModel.getId());
                } else {
                    // A missing package sends the user to that package's store page instead of
                    // enabling the sticker.
                    ThemeUtils.openPlayStoreUrl(getActivity(), "https://play.google.com/store/apps/details?id=" + stickerModel.getPackageName());
                }
            }

            // flurry 数据统计
            HashMap<String, String> value = new HashMap<String, String>();
            // Logged for every sticker row tap, whether the tap toggled the sticker or opened the
            // store.
            value.put("sticker_name", stickerModel.getName());
            value.put("sticker_id", stickerModel.getId() + "");
            FlurryAgent.logEvent("designed_sticker_package", value);

        }
    }

    private void openImojiEditor(Bitmap bitmap) {
        // The bitmap reaches the editor through its shared bitmap cache under INPUT_BITMAP, not
        // through the intent.
        io.imoji.sdk.editor.util.EditorBitmapCache.getInstance().put("INPUT_BITMAP", bitmap);
        Intent intent = new Intent(getContext(), FotoImojiEditorActivity.class);
        intent.putExtra("RETURN_IMMEDIATELY_BUNDLE_ARG_KEY", false);
        intent.putExtra("TAG_IMOJI_BUNDLE_ARG_KEY", false);
        // The editor's result comes back to onActivityResult under 1001.
        startActivityForResult(intent, 1001);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // adView stays null until the ad row has been built, so becoming visible before that
        // refreshes nothing.
        if (isVisibleToUser && adView != null) {
            adView.refreshAd();
        }
    }

    @Override
    public void onClick(View v) {
        // Same gate as onItemClick: without an enabled keyboard, none of the buttons acts.
        if(! ((MainActivity) getActivity()).isKeyboardEnabled()){
        	new ImeNoticeDialog(getContext(), new ImeNoticeDialog.DismissCallback() {
				@Override
				public void onGotIt(){
			        ((MainActivity)getActivity()).showInputPicker();
			    }
			}).show();  
		}else{
		switch (v.getId()) {
            case R.id.custom_bg_camera:
                // Both image sources first recreate the custom image file and clear its cached
                // image.
                prepareCustomImageFile();
                openCamera();
                break;
            case R.id.custom_bg_picture:
                prepareCustomImageFile();
                openGallery();
                break;
            case R.id.tv_check_made_stickers:
                Intent intent = new Intent(getContext(), CustomedStickersListActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
		}
    }

    private void toggleSticker(StickerItemLayout item, int id) {
    	ContentViewManager.getInstance().reset();
        KeyboardRefresher.refresh();
        MainActivity activity = (MainActivity) getActivity();
        // The tile's selected state, set from the preference in getView, decides whether this call
        // disables or enables.
        if (item.isSelected()) {
            AdUnitIdProvider.disableSticker(prefs, id);
            item.setSelected(false);
            // The toast names the tile through getStickerName, which prefers a name set by
            // resource id over the text shown.
            Toast.makeText(getContext(), String.format(getResources().getString(R.string.remove_sticker_success), item.getStickerName()), Toast.LENGTH_SHORT).show();
            // Disabling hides the keyboard, while enabling below toggles it.
            activity.hideKeyboard();

            FlurryAgent.logEvent("disable_designed_emojis");
        } else {
            AdUnitIdProvider.enableSticker(prefs, id);
            item.setSelected(true);
            Toast.makeText(getContext(), String.format(getResources().getString(R.string.add_sticker_success), item.getStickerName()), Toast.LENGTH_SHORT).show();
            activity.toggleKeyboard();
            // Receivers get the sticker id, not its list position, under stickerIndex.
            Intent intent = new Intent("add_sticker_action");
            intent.putExtra("stickerIndex", id);
            getContext().sendBroadcast(intent);
            FlurryAgent.logEvent("enable_designed_emojis");
        }
    }

    private void openGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } catch (Exception e) {
            // A launch failure, such as no app to handle the intent, is only printed; the user
            // sees nothing.
            e.printStackTrace();
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // getExternalFilesDir returns null when that storage isn't available, and createTempFile
        // then falls back to the default temporary directory.
        File storageDir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  // prefix
                ".jpg",         // suffix
                storageDir      // directory
        );
        // Kept in the field because the capture result carries no file path; onActivityResult
        // decodes from here.
        tempImageFile = image;
        return image;
    }

    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            File photoFile = createImageFile();
            if (photoFile != null) {
                // The camera app writes the photo to this file. If the file can't be created, the
                // IOException below skips launching the camera and says so.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, REQUEST_CAPTURE_IMAGE);
            }

        } catch (ActivityNotFoundException e) {
            // Without a camera app, the failure is only reported as an event, and only when Fabric
            // is set up; the user sees nothing.
            if (Fabric.isInitialized()) {
                Answers.getInstance().logCustom(new CustomEvent("ActivityNotFoundException:android.media.action.IMAGE_CAPTURE"));
            }
        } catch (IOException e) {
            Toast.makeText(getContext(), R.string.picture_not_saved, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_PICK_IMAGE:
                if (resultCode == Activity.RESULT_OK) {
                    Bitmap photo;
                    Uri photoUri = data.getData();
                    try {

                        int screenWidth = DensityUtil.getScreenWidth(getContext());
                        int screenHeight = DensityUtil.getScreenHeight(getContext());
                        // Both result paths fit the image within 30% of the screen in each
                        // dimension: on a 1080 by 1920 screen the bounds are 324.0 by 576.0,
                        // truncated to 324 and 576 for decoding.
                        double boundWidth = screenWidth * 0.3;
                        double boundHeight = screenHeight * 0.3;

                        // A null bitmap opens no editor; any exception while decoding is printed
                        // and dropped.
                        photo = DensityUtil.decodeBitmapFromUri(getContext(), photoUri, (int) boundWidth, (int) (boundHeight));

                        Log.e("scale", screenWidth + "screenWidth");
                        Log.e("scale", screenHeight + "screenHeight");
                        Log.e("scale", boundWidth + "boundWidth");
                        Log.e("scale", boundHeight + "boundheight");

                        if (photo != null) {
                            openImojiEditor(photo);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case REQUEST_CAPTURE_IMAGE:
                if (resultCode == Activity.RESULT_OK) {
                    try {

                        int screenWidth = DensityUtil.getScreenWidth(getContext());
                        int screenHeight = DensityUtil.getScreenHeight(getContext());
                        double boundWidth = screenWidth * 0.3;
                        double boundHeight = screenHeight * 0.3;

                        Log.e("scale", screenWidth + "screenWidth");
                        Log.e("scale", screenHeight + "screenHeight");
                        Log.e("scale", boundWidth + "boundWidth");
                        Log.e("scale", boundHeight + "boundheight");

                        // tempImageFile is null if no capture file was created in this fragment
                        // instance.
                        if (tempImageFile != null) {
                            Bitmap photo = DensityUtil.decodeBitmapFromFile(tempImageFile, (int) (boundWidth), (int) (boundHeight));
                            // As for a picked picture, a failed decode opens no editor.
                            if (photo != null) {
                                openImojiEditor(photo);
                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;

            case 1001:
                if (resultCode == Activity.RESULT_OK) {
                    // Only a returned imoji opens the made-stickers list, but every OK result sets
                    // the changed flag below.
                    Imoji imoji = data.getParcelableExtra("IMOJI_MODEL_BUNDLE_ARG_KEY");
                    if (imoji != null) {
                        Intent intent = new Intent(getContext(), CustomedStickersListActivity.class);
                        startActivity(intent);
                    }
                    // A static flag on the application marks the made-stickers set as changed for
                    // code that checks it.
                    FotoApplication.createdStickersChanged = true;
                }
                break;
        }
    }

    private void prepareCustomImageFile() {
        // A fixed absolute path, separate from the app files directory that createImageFile uses.
        File customFile = new File("/mnt/sdcard/com.brinedor.emoji.keyboard/files/share/custom/custom" + ".jpg");
        String pathDir = "/mnt/sdcard/com.brinedor.emoji.keyboard/files/share/custom";
        // Leaves an empty custom.jpg behind: an existing one is deleted and recreated; otherwise
        // the directory is made first, replacing a plain file that sits at its path.
        if (!customFile.exists()) {
            File dir = new File(pathDir);
            if (!dir.exists()) {
                dir.mkdirs();
            } else {
                if (!dir.isDirectory()) {
                    dir.delete();
                    dir.mkdirs();
                }
            }

            try {
                customFile.createNewFile();
            } catch (IOException e) {
                // A failed create is only reported as an event; the caller still opens the camera
                // or gallery afterwards.
                if (Fabric.isInitialized()) {
                    Answers.getInstance().logCustom(new CustomEvent("one IOException:" + pathDir));
                }
            }
        } else {
            customFile.delete();
            try {
                customFile.createNewFile();
            } catch (IOException e) {
                if (Fabric.isInitialized()) {
                    Answers.getInstance().logCustom(new CustomEvent("two IOException:" + pathDir));
                }
            }
        }

        // Clears CustomImageCache's static image on every call, whether or not the file operations
        // succeeded.
        CustomImageCache.cachedImage = null;
    }
}
