/*
 * Fills each row of a list with an app's label and icon taken from a ResolveInfo, or with a fixed
 * "other" label when the entry is null. The share bottom sheet supplies preferred apps followed by
 * one null entry, so its last row opens the wider chooser.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.eg.util.ResUtil;

public class ShareAdapter extends ArrayAdapter {

    private Context context;
    private Object[] items;

    public ShareAdapter(Context context, Object[] items) {
        super(context, ResUtil.getLayoutId(context, "ks_share_item_list"), items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires an Activity context; any other Context throws ClassCastException here.
        Activity activity = (Activity) this.context;
        LayoutInflater inflater = activity.getLayoutInflater();
        // A fresh row is inflated on every call; convertView is never reused.
        View view = inflater.inflate(ResUtil.getLayoutId(context, "ks_share_item_list"), null, true);
        ImageView imageView = view.findViewById(ResUtil.getViewId(context, "ks_share_icon"));
        TextView textView = view.findViewById(ResUtil.getViewId(context, "ks_share_name"));
        Object obj = this.items[position];
        if (obj != null) {
            ResolveInfo resolveInfo = (ResolveInfo) obj;
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            PackageManager packageManager = this.context.getPackageManager();
            String appName = activityInfo.applicationInfo.loadLabel(packageManager).toString();
            textView.setText(appName);
            Drawable icon = activityInfo.applicationInfo.loadIcon(packageManager);
            imageView.setImageDrawable(icon);
        } else {
            String otherName = ResUtil.getString(context, "ks_string_share_other_name");
            textView.setText(otherName);
        }
        return view;
    }
}
