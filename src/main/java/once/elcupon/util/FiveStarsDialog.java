package once.elcupon.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import once.elcupon.R;

/***
 * Dialog that asks the user to rate the app.
 *
 * The dialog has two buttons: the positive one (for sending the rating) and the negative one
 * ("Later", for dismissing the dialog).
 *
 * - A rating at or above the upper bound opens the market app and postpones the dialog 500 accesses.
 * - A rating below 3 sent with the positive button disables the dialog.
 * - If the user chose the "Later" option, the dialog is postponed 60 accesses.
 */
public class FiveStarsDialog implements DialogInterface.OnClickListener {
	private static final String TAG = FiveStarsDialog.class.getSimpleName();
	private static final String SP_DISABLED = "disabled";
	private static final String SP_NUM_OF_ACCESS = "numOfAccess";
	private static final String DEFAULT_TEXT = "Agradecemos tu voto!";
	private static final String DEFAULT_TITLE = "¿Te gusta? Puntuanos!";
	private static final String DEFAULT_POSITIVE = "VOTAR";
	private static final String DEFAULT_NEGATIVE = "Más tarde";
	private static final String DEFAULT_NEVER = "Nunca";
	private final Context context;
	SharedPreferences sharedPrefs;
	private boolean isForceMode = false;
	private String title = null;
	private String supportEmail;
	private String rateText = null;
	private TextView contentTextView;
	private RatingBar ratingBar;
	private View dialogView;
	private int starColor = 0xFF00FF00;
	private int upperBound = 4;
	private AlertDialog alertDialog;

/**
 *  Constructor
 */
	public FiveStarsDialog (Context context) {
		this. context   =   context ;

		// Save reference to SharedPreferences
		sharedPrefs =   context.getSharedPreferences (context.getPackageName (),   Context.MODE_PRIVATE ) ;
	}

	public FiveStarsDialog (Context context, String supportEmail) {
		this. context   =   context ;
		// Save reference to SharedPreferences
		sharedPrefs =   context.getSharedPreferences (context.getPackageName (),   Context.MODE_PRIVATE ) ;

		this. supportEmail  =   supportEmail ;

	}

	/**
	 * Builds the dialog elements, convenience method for initializing
	 */
	private void build () {
		AlertDialog.Builder builder =   new AlertDialog.Builder (context) ;
		LayoutInflater inflater =   LayoutInflater.from (context) ;
		dialogView  =   inflater.inflate (R.layout.stars, null ) ;

		String titleText    =   title == null ? DEFAULT_TITLE : title ;
		String rateTextTxt   =   rateText == null ? DEFAULT_TEXT : rateText ;

		// TextView
		contentTextView =   dialogView.findViewById (R.id.text_content) ;
		contentTextView.setText (rateTextTxt) ;
		// RatingBar
		ratingBar   =   dialogView.findViewById (R.id.ratingBar) ;
		ratingBar.setProgressTintList (ColorStateList.valueOf (starColor)) ;

		// fromUser is not checked, so any change that reaches upperBound opens the market and
		// resets the counter.
		ratingBar.setOnRatingBarChangeListener (new RatingBar.OnRatingBarChangeListener () {
			@Override
			public void onRatingChanged (RatingBar ratingBar ,   float rating ,   boolean fromUser) {
				Log.d (TAG ,   "### Rating changed : " + rating) ;
				if (rating >= FiveStarsDialog.this.upperBound) {
					openMarket () ;
					alertDialog.dismiss () ;
					// Sets the counter to -500. For example, with showAfter(5) it takes 505 more
					// calls before the dialog shows again.
					pospone (-500) ;
				}
			}
		}) ;

		alertDialog =   builder.setTitle (titleText)
			.setView (dialogView)
			.setNegativeButton (DEFAULT_NEGATIVE ,   this)
			.setPositiveButton (DEFAULT_POSITIVE ,   this)
			.create () ;
	}

	/**
	 * disable rating dialog for affected packagename
	 */
	private void disable() {

		SharedPreferences prefs = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putBoolean(SP_DISABLED, true);
		editor.apply();
	}

	private void enable() {

		SharedPreferences prefs = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putBoolean(SP_DISABLED, false);
		editor.apply();
	}

	/**
	 * Sets the counter to n outright instead of adding to it. A negative n delays the next display
	 * by |n| accesses plus the showAfter threshold.
	 */
	private void pospone(int n) {

		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putInt(SP_NUM_OF_ACCESS, n);
		editor.apply();
	}
	/**
	 * attempt to open marketplace app
	 */
	private void openMarket() {
		// If no app handles the market scheme, the store's web page is opened instead.
		final String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
        try {
        	context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + appPackageName)));

		} catch (ActivityNotFoundException anfe) {
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
		}
	}

	/** 
	 * send email to get-support email address
	 */
	private void sendEmail() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/email");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { this.supportEmail });
		intent.putExtra(Intent.EXTRA_SUBJECT, "App Report (" + context.getPackageName() + ")");
		intent.putExtra(Intent.EXTRA_TEXT, "");

		context.startActivity(Intent.createChooser(intent, "Send mail..."));
	}

	/**
	 * method to call dialog manually, use when need to show dialog w/o waiting for show after x count of access
	 */
	public void show() {
		// Once SP_DISABLED is set, neither show() nor showAfter() displays the dialog.
		if (this.sharedPrefs.getBoolean(SP_DISABLED, false))
			return;
		build();
		alertDialog.show();
	}

	/**
	 * check condition and show dialog after certain relaunches
	 * 
	 * @param n number of accesses needed to show the dialog
	 */
	public void showAfter(int n) {
		// The counter is increased and saved before the check, so every call counts as one access.
		// For example, stored 2 with n=3 becomes 3, and the dialog shows.
		build();
		SharedPreferences.Editor editor = sharedPrefs.edit();
		int currentAccess = sharedPrefs.getInt(SP_NUM_OF_ACCESS, 0);
		currentAccess++;
		editor.putInt(SP_NUM_OF_ACCESS, currentAccess) ;
		editor.apply () ;
		Log.d (TAG ,   "### showAfter: " + currentAccess + " >= " + n) ;

		// A disabled dialog is still counted here, but show() returns before displaying it.
		if (currentAccess >= n) {
			show();
		}
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int choice) {

		// Ratings from 3 up to below upperBound neither open the market nor disable; they only
		// postpone. With upperBound 4, a rating of 3.5 only postpones.
		if (choice == DialogInterface.BUTTON_POSITIVE) {           // Si se ha pulsado la opcion de calificar.

			// The float rating is compared with the int bound, so with the default 4 a rating of
			// 4.0 opens the market.
			if (ratingBar.getRating() >=upperBound)                 // si alcanza el limite superior
				openMarket();
			else if (ratingBar.getRating() < 3)
				disable(); // si puntua menos de 3 no se vuelve a mostrar
			
			this.pospone(-500); // Se posponen 500 accesos mas para que no aparezca la calificacion en cada acceso
			
		} else	if (choice == DialogInterface.BUTTON_NEGATIVE){		// mas tarde
		   this.pospone(-60); // so it will appear again after 60 more accesses
		}
		// Runs for both buttons. Only positive and negative buttons are set in build().
		alertDialog.hide() ;
	}

	/**
	 * set rate title (default title is DEFAULT_TITLE)
	 * 
	 * @param title
	 * @return this instance
	 */
	public FiveStarsDialog setTitle(String title) {
		this.title = title;
		return this;
	}

	/**
	 * set support email
	 * 
	 * @param email
	 * @return this instance
	 */
	public FiveStarsDialog setSupportEmail(String email) {
		this.supportEmail = email;
		return this;
	}

	/**
	 * set rating text (default text is DEFAULT_TEXT)
	 * 
	 * @param rateText
	 * @return this instance
	 */
	public FiveStarsDialog setRateText(String rateText) {
		this.rateText = rateText;
		return this;
	}

	/**
	 * set rating star color
	 * 
	 * @param starColor
	 * @return this instance
	 */
	public FiveStarsDialog setStarColor(int starColor) {
		this.starColor = starColor;
		return this;
	}

	/**
	 * Establece el modo fuerza.
	 * 
	 * @param isForceMode
	 * @return this instance
	 */
	public FiveStarsDialog setForceMode(boolean isForceMode) {
		this.isForceMode = isForceMode;

		return this;
	}

	/**
	 * set upper bound mark, a rating at or above this will direct the user to market app
	 * 
	 * @param upperBound
	 * @return this instance
	 */
	public FiveStarsDialog setUpperBound(int upperBound) {
		// Read when each event happens, so it affects both the star listener and the positive
		// button.
		this.upperBound = upperBound;
		return this;
	}

}
