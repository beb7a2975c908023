/*
 * Two-choice popup whose rows callers reach through firstOption and secondOption. The one-argument
 * constructor uses the plain option layout. The two-argument one uses the info layout, maps its
 * parental and recording rows to the same fields, and sets the shared text and icon views to the
 * record or parental label depending on the flag.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvevo.iptvplayer.R;

public final class OptionDialog extends Dialog
{

	public OptionDialog(Context context)
	{
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_option);
		setCanceledOnTouchOutside(true);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		firstOption = (LinearLayout) findViewById(R.id.first_option);
		secondOption = (LinearLayout) findViewById(R.id.second_option);
	}

	public OptionDialog(Context context, boolean isReverseLayout)
	{
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_option_info);
		setCanceledOnTouchOutside(true);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		firstOption = (LinearLayout) findViewById(R.id.parental_option);
		secondOption = (LinearLayout) findViewById(R.id.recording_option);
		// True shows the record label and recordings icon, false the parental ones. Only the
		// shared text and icon views differ; the row fields are assigned the same way in both
		// cases.
		if (isReverseLayout)
		{
			TextView textView = (TextView) findViewById(R.id.text);
			ImageView imageView = (ImageView) findViewById(R.id.icon);

			textView.setText(context.getString(R.string.record));
			imageView.setImageResource(R.drawable.ic_option_recordings);
		}
		else
		{
			TextView textView = (TextView) findViewById(R.id.text);
			ImageView imageView = (ImageView) findViewById(R.id.icon);

			textView.setText(context.getString(R.string.parental));
			imageView.setImageResource(R.drawable.ic_option_parental);
		}
	}

	/**
	 * These fields are declared after the constructors but are final, so each constructor must
	 * assign both of them, as each does.
	 */
	public final LinearLayout firstOption;
	public final LinearLayout secondOption;

}
