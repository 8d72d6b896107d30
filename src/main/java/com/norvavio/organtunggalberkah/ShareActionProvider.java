/*
 * Rebuilds the share sub-menu from ShareActivityHistory each time it is prepared. Each resolved
 * activity becomes an item labelled and iconed from its ResolveInfo. A click passes the item's
 * index back to the history, which returns the intent to start.
 */
package com.norvavio.organtunggalberkah;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

/**
 * The share item's action provider (its menu item names it in actionProviderClass). Its sub-menu
 * offers the activities that handle the share intent, most chosen first as ShareActivityHistory
 * orders them, and starts the one the user picks, which the history records.
 */
public class ShareActionProvider extends ActionProvider
{
	private final Context context;

	private String historyFileName;

	public ShareActionProvider(Context context)
	{
		super(context);
		this.context = context;
	}

	/**
	 * Sets the file, in the app's private files, that keeps the history of choices.
	 */
	public void setShareHistoryFileName(String historyFileName)
	{
		this.historyFileName = historyFileName;
	}

	/**
	 * Sets the intent the chosen activity is started with.
	 */
	public void setShareIntent(Intent shareIntent)
	{
		ShareActivityHistory.getInstance(context, historyFileName).setIntent(shareIntent);
	}

	@Override
	public View onCreateActionView()
	{
		// No view of its own: the item opens the sub-menu.
		return null;
	}

	@Override
	public boolean hasSubMenu()
	{
		return true;
	}

	@Override
	public void onPrepareSubMenu(SubMenu subMenu)
	{
		// Cleared first so items from the last preparation are not added twice.
		subMenu.clear();
		final ShareActivityHistory history = ShareActivityHistory.getInstance(context, historyFileName);
		MenuItem.OnMenuItemClickListener startChosen = new MenuItem.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				// A null intent starts nothing, but the click still counts as handled.
				Intent intent = history.chooseActivity(item.getItemId());
				if (intent != null)
				{
					context.startActivity(intent);
				}
				return true;
			}
		};
		PackageManager packageManager = context.getPackageManager();
		final int activityCount = history.getActivityCount();
		for (int i = 0; i < activityCount; i++)
		{
			ResolveInfo info = history.getActivity(i);
			// The index is both the item id and its sort order, which is how the click listener
			// maps back to the history entry.
			subMenu.add(0, i, i, info.loadLabel(packageManager))
					.setIcon(info.loadIcon(packageManager))
					.setOnMenuItemClickListener(startChosen);
		}
	}
}
