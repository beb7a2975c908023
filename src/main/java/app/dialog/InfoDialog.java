/*
 * Builds a fixed-size message dialog from the info layout and exposes its title, message, detail
 * and container views as public fields for the caller to fill in before showing it. The positive
 * button goes to a shared click handler with code 4 and this dialog.
 */
package app.dialog;

import storage.PlaylistStorage;

import app.iptv.ui.ActionClickListener;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvevo.iptvplayer.R;

public final class InfoDialog extends Dialog
{
	public final RelativeLayout containerLayout;
	public final TextView titleView;
	public final TextView messageView;
	public final TextView detailView;
	public final RelativeLayout positiveButton;

	public InfoDialog(Context context)
	{
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_info);
		setCanceledOnTouchOutside(true);

		// Width and height are given in dp and converted to pixels for this context, so the box
		// keeps its physical size on any screen density. The transparent background lets the
		// layout draw its own frame.
		getWindow().setLayout(PlaylistStorage.dpToPx(416.0F, context), PlaylistStorage.dpToPx(270.0F, context));
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.dialog_layout);

		titleView = (TextView) findViewById(R.id.title);
		messageView = (TextView) findViewById(R.id.message);
		positiveButton = (RelativeLayout) findViewById(R.id.positive_button);
		positiveButton.setOnClickListener(new ActionClickListener(4, this));

		containerLayout = (RelativeLayout) findViewById(R.id.layout_root);
		detailView = (TextView) findViewById(R.id.detail);
	}
}
