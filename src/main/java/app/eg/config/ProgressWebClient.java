/*
 * WebView client that shows the given progress bar when a page starts loading and hides it when
 * loading finishes, logging each started URL.
 */
package app.eg.config;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import app.eg.util.SdkUtil;

public class ProgressWebClient extends BaseWebClient
{
	private ProgressBar progressBar = null;

	public ProgressWebClient(Activity activity, ProgressBar progressBar)
	{
		super(activity);
		this.progressBar = progressBar;
	}



	/**
	 * Neither override calls the superclass, so BaseWebClient's versions of these two callbacks do
	 * not run for this client.
	 */
	@Override
	public void onPageFinished(WebView view, String url)
	{
		if (progressBar.getVisibility() != View.GONE)
		{
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		SdkUtil.log("EGAdvWebClient", "url ==  " + url);
		progressBar.setVisibility(View.VISIBLE);
	}


}
