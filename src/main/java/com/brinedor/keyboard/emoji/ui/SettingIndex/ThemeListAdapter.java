/*
 * Feeds a RecyclerView of keyboard themes where position 0 is a caller-supplied header view and
 * each later row shows one theme preview. getItemCount and getItemViewType reserve position 0 for
 * the header. createThemeViewHolder picks the header or an inflated item by that type, and
 * bindThemeViewHolder maps each row back to a theme index through getThemePosition. Item size, the
 * checked theme and the click handling come from the SettingIndexView passed in. setHeaderView has
 * to be called before the header holder is created, because that holder wraps whatever headerView
 * holds at that moment.
 */
package com.brinedor.keyboard.emoji.ui.SettingIndex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.MainActivity;
import com.brinedor.keyboard.emoji.theme.model.ThemeEntry;
import com.brinedor.keyboard.emoji.theme.apk.APKRescourceUtil;
import com.brinedor.keyboard.emoji.theme.apk.ApkThemeManager;
import com.brinedor.keyboard.emoji.theme.ThemeUtils;
import com.brinedor.keyboard.emoji.utils.AppLogger;

import java.util.List;

/**
 * Provide views to RecyclerView with data to display.
 */
class ThemeListAdapter extends RecyclerView.Adapter
{

    private String       logTag;
    private Context      context;
    private LayoutInflater inflater;
    /**
     * Owner view that supplies the image sizing, the id of the checked theme, and the selection
     * and hide actions.
     */
    private SettingIndexView settingIndexView;

    /**
     * Theme data for rows 1 and up, kept by reference, so changes appear once the adapter is
     * notified.
     */
    private List<ThemeEntry> themes;
    /**
     * View shown at position 0; ThemeViewHolder compares against it by identity to skip the image
     * setup.
     */
    private View             headerView;

    ThemeListAdapter(Context context, SettingIndexView settingIndexView, List<ThemeEntry> themes)
    {
        this.logTag = ThemeListAdapter.class.getSimpleName();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.settingIndexView = settingIndexView;
        this.themes = themes;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The cast holds because createThemeViewHolder builds every holder as a ThemeViewHolder.
        bindThemeViewHolder((ThemeViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createThemeViewHolder(parent, viewType);
    }

    public void setHeaderView(View headerView)
    {
        this.headerView = headerView;
    }

    @Override
    public int getItemCount()
    {
        int count = 0;
        // A null list gives no rows at all, not even the header, and an empty list gives only the
        // header row; otherwise each theme gets a row after the header, so 4 themes give 5 rows.
        if (themes == null)
        {
            count = 0;
        } else if (themes.size() == 0)
        {
            count = 1;
        } else
        {
            count = themes.size() + 1;
            AppLogger.log(logTag, "getItemCount--count: " + count);
        }

        return count;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Type 0 marks the header slot and type 1 a theme row; createThemeViewHolder and
        // bindThemeViewHolder both branch on these values.
        int type = position==0?0:1;
        AppLogger.log(logTag , "getItemViewType---position:" + position + "type" + type);
        return type;
    }



    class ThemeViewHolder extends RecyclerView.ViewHolder
    {
        SimpleDraweeView themeImage;
        SimpleDraweeView checkedImage;

        public ThemeViewHolder(View v)
        {
            super(v);
            // The header view gets no image setup; only inflated item views are searched for the
            // two image views.
            if (v != headerView)
            {
                themeImage = (SimpleDraweeView) v.findViewById(R.id.draweeview_theme_item);
                checkedImage = (SimpleDraweeView) v.findViewById(R.id.draweeview_theme_item_choosed);

                double imageRate = settingIndexView.getImageRate();
                int itemHeight = settingIndexView.getRecyclerViewHeight();
                // Width is the list height scaled by imageRate as a percentage, so rate 75.0 and
                // height 200 give 150; both images share one params object and get the same size.
                int itemWidth = (int) (imageRate* itemHeight/100.0);
                AppLogger.log(logTag , "img---height: " + itemHeight);
                AppLogger.log(logTag , "img---width: " + itemWidth);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemWidth,
                                                                                     ViewGroup.LayoutParams.MATCH_PARENT);

                themeImage.setLayoutParams(params);
                checkedImage.setLayoutParams(params);
            }

        }
    }

    public   ThemeViewHolder createThemeViewHolder(ViewGroup parent, int viewType)
    {
        Log.i(logTag, "onCreateViewHolder--viewType-------------------------- " + viewType);

        ThemeViewHolder holder;

        // Type 0 reuses the single header view instead of inflating; the item layout is inflated
        // with attachToRoot false because RecyclerView attaches it itself.
        if (viewType == 0)
        {
            holder = new ThemeViewHolder(headerView);
        } else
        {
            View v = inflater.inflate(R.layout.setting_index_theme_view_item, parent, false);
            holder = new ThemeViewHolder(v);
        }


        return holder;
    }



    public  void bindThemeViewHolder(final ThemeViewHolder holder, int position)
    {
        AppLogger.log(logTag, "onBindViewHolder--position: " + position);

        // Header rows have nothing to bind.
        if (getItemViewType(position) != 0)
        {
            int dataPos = getThemePosition(holder);
            final ThemeEntry theme = themes.get(dataPos);

            // Only the theme whose keyboard id equals the checked id shows the mark; the GONE
            // branch clears a mark left on a recycled holder.
            if (settingIndexView.getCurrentCheckedTheme() == theme.getKeyboardId())
            {
                holder.checkedImage.setVisibility(View.VISIBLE);
                holder.checkedImage.setImageResource(R.drawable.setting_index_theme_choose);
            } else
            {
                holder.checkedImage.setVisibility(View.GONE);
            }


            // The preview source depends on the style type: 0 turns the preview string into a
            // drawable id, 2 decodes it as a bitmap, 3 takes the icon of the loaded APK theme and
            // is skipped when no resource util exists, and any other type sets no image.
            if(theme.getStyleType() == 0)//默认模板
            {
                int res= ThemeUtils.getDrawableId(context,theme.getPreview());
                holder.themeImage.setImageResource(res);
            }
            else if(theme.getStyleType() == 2)//自定义模板
            {
                Bitmap bitmap = ThemeUtils.decodeBitmap(theme.getPreview());
                holder.themeImage.setImageBitmap(bitmap);
            }else if(theme.getStyleType() == 3)//apk模板
            {
                APKRescourceUtil apkRescourceUtil = ApkThemeManager.getInstance().getResourceUtil();
                if(apkRescourceUtil != null )
                    holder.themeImage.setImageDrawable(apkRescourceUtil.getThemePreviewIcon());
            }



            // A tap selects the theme, hides the settings view, then opens MainActivity with
            // fragment_position 0; FLAG_ACTIVITY_NEW_TASK is required when context is not an
            // Activity.
            holder.themeImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    settingIndexView.selectTheme(theme);
                    settingIndexView.hide();


                    Intent intent = new Intent(context, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("fragment_position", 0);
                    context.startActivity(intent);
                }
            });

        }
    }

    public int getThemePosition(final RecyclerView.ViewHolder holder)
    {
        // With a header, layout position 3 maps to theme index 2; without one, the position is
        // used unchanged.
        int currPos = holder.getLayoutPosition();
        return headerView != null?currPos -1:currPos;
    }


}
