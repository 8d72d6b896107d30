package com.norvavio.organtunggalberkah;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogHelper {
    static AlertDialog createAboutDialog(Context context) {
        String title = context.getString(R.string.about_dialog_title, new Object[]{context.getString(R.string.app_name)});
        // The themed wrapper both inflates the layout and builds the dialog, so both pick up the
        // AboutDialog style.
        ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.AboutDialog);
        View layout = View.inflate(ctw, R.layout.about_dialog, null);
        TextView tv = (TextView) layout.findViewById(R.id.app_version);
        if (tv != null) {
            // fromHtml lets the version format string carry markup; when the package lookup fails,
            // getAppVersion returns an empty string and the line shows no version.
            tv.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, new Object[]{getAppVersion(context)})));
        }
        tv = (TextView) layout.findViewById(R.id.app_developer);
        if (tv != null) {
            // The developer name is passed inside bold tags that fromHtml renders, and the view is
            // forced visible whatever the layout sets.
            tv.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, new Object[]{"<b>Sample Studio</b>"})));
            tv.setVisibility(View.VISIBLE);
        }
        tv = (TextView) layout.findViewById(R.id.build_version);
        if (tv != null) {
            tv.setText(context.getString(R.string.about_dialog_build_version, new Object[]{"4.6.2/336"}));
        }
        tv = (TextView) layout.findViewById(R.id.copyright);
        if (tv != null) {
            tv.setText(context.getString(R.string.about_dialog_copyright, new Object[]{"2016"}));
        }
        View separator = layout.findViewById(R.id.about_separator);
        if (separator != null) {
            separator.setVisibility(View.VISIBLE);
        }
        View andromo = layout.findViewById(R.id.about_andromo);
        if (andromo != null) {
            andromo.setVisibility(View.GONE);
        }
        View logo = layout.findViewById(R.id.andromo_logo);
        if (logo != null) {
            logo.setVisibility(View.GONE);
        }
        View banner = layout.findViewById(R.id.andromo_banner);
        if (banner != null) {
            banner.setVisibility(View.GONE);
        }
        TextView customText = (TextView) layout.findViewById(R.id.custom_text);
        if (customText != null) {
            customText.setVisibility(View.GONE);
        }
        AnalyticsHelper.isEnabled();
        View notice = layout.findViewById(R.id.analytics_notice);
        if (notice != null) {
            notice.setVisibility(View.GONE);
        }
        // The OK button has no listener, so pressing it only dismisses the dialog.
        return new AlertDialog.Builder(ctw).setTitle(title).setView(layout).setPositiveButton(android.R.string.ok, null).setIcon(R.drawable.ic_launcher_icon).create();
    }

    private static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
