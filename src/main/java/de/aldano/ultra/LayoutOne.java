/*
 * Inflates the first search tab and stores its toggles in static fields, so the filter code can
 * read their states without a fragment instance. Checking the diameter toggle opens a dialog; its
 * OK button writes the static range and the diameter flag, then calls filterPilzlist. Unchecking
 * the toggle clears the flag and refilters. The static helpers reset, unload or reload every
 * button and depend on onCreateView having run, since buttons stays null until then.
 */
package de.aldano.ultra;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

/**
 * First search tab: shape, gills, stem and surface toggles (their clicks call filterPilzlist)
 * and the cap diameter range, chosen in a dialog.
 */
public class LayoutOne extends Fragment {

	/**
	 * Overwritten each time a view is created, so these always point to the latest inflated
	 * layout.
	 */
	static ToggleButton btn_roehren, btn_lamellen, btn_kugel, btn_sonstiges, btn_holz, btn_angewachsen,
			btn_herablaufend, btn_frei, btn_milch, btn_knolle, btn_netz, btn_faserig, btn_bruechig, btn_ring,
			btn_schuppen, btn_spitz, btn_trichter, btn_schirm, btn_halbkugelig;
	/** Set by the diameter dialog; read by filterPilzlist. */
	static boolean durchmesserFiltern;
	/**
	 * Range in whole cm, read only while durchmesserFiltern is true; resetButtons restores 1 and
	 * 25.
	 */
	static int durchmesserVon = 1, durchmesserBis = 25;
	/**
	 * Also holds the diameter toggle, which has no static field of its own, so reset and the
	 * memory helpers cover it.
	 */
	private static ToggleButton[] buttons;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_one, container, false);
		btn_roehren = (ToggleButton) v.findViewById(R.id.btn_roehren);
		btn_lamellen = (ToggleButton) v.findViewById(R.id.row_lamellen);
		btn_kugel = (ToggleButton) v.findViewById(R.id.btn_kugel);
		btn_sonstiges = (ToggleButton) v.findViewById(R.id.btn_sonstiges);
		btn_holz = (ToggleButton) v.findViewById(R.id.btn_holz);
		btn_angewachsen = (ToggleButton) v.findViewById(R.id.btn_angewachsen);
		btn_herablaufend = (ToggleButton) v.findViewById(R.id.btn_herablaufend);
		btn_frei = (ToggleButton) v.findViewById(R.id.btn_frei);
		btn_milch = (ToggleButton) v.findViewById(R.id.btn_milch);
		btn_knolle = (ToggleButton) v.findViewById(R.id.btn_knolle);
		btn_netz = (ToggleButton) v.findViewById(R.id.btn_netz);
		btn_faserig = (ToggleButton) v.findViewById(R.id.btn_faserig);
		btn_bruechig = (ToggleButton) v.findViewById(R.id.btn_bruechig);
		btn_ring = (ToggleButton) v.findViewById(R.id.btn_ring);
		btn_schuppen = (ToggleButton) v.findViewById(R.id.btn_schuppen);
		btn_spitz = (ToggleButton) v.findViewById(R.id.btn_spitz);
		btn_trichter = (ToggleButton) v.findViewById(R.id.btn_trichter);
		btn_schirm = (ToggleButton) v.findViewById(R.id.btn_schirm);
		btn_halbkugelig = (ToggleButton) v.findViewById(R.id.btn_halbkugelig);
		final ToggleButton btn_durchmesser = (ToggleButton) v.findViewById(R.id.btn_durchmesser);
		buttons = new ToggleButton[] { btn_roehren, btn_lamellen, btn_kugel, btn_sonstiges, btn_holz, btn_angewachsen,
				btn_herablaufend, btn_frei, btn_milch, btn_knolle, btn_netz, btn_faserig, btn_bruechig, btn_ring,
				btn_schuppen, btn_spitz, btn_trichter, btn_schirm, btn_halbkugelig, btn_durchmesser };

		// on: choose the range in the dialog; off: stop filtering by diameter
		btn_durchmesser.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// A ToggleButton flips its state before calling the click listener, so isChecked
				// already gives the new state.
				if (btn_durchmesser.isChecked()) {
					showDurchmesserDialog(btn_durchmesser);
				} else {
					durchmesserFiltern = false;
					((PilzsucheActivity) getActivity()).filterPilzlist(null);
				}
			}
		});
		return v;
	}

	/** Two bars give the smallest and largest cap diameter in cm; OK filters, cancel unchecks. */
	private void showDurchmesserDialog(final ToggleButton btn_durchmesser) {
		final Dialog dialog = new Dialog(getActivity());
		dialog.setTitle("Hutdurchmesser");
		dialog.setContentView(R.layout.layout_durchmesser);
		// Back and outside taps cannot close the dialog; only OK and cancel close it, and each
		// sets the toggle and the flag to match.
		dialog.setCancelable(false);
		final TextView txt_von = (TextView) dialog.findViewById(R.id.durchmesser_von);
		final TextView txt_bis = (TextView) dialog.findViewById(R.id.durchmesser_bis);
		LinearLayout slider = (LinearLayout) dialog.findViewById(R.id.duchmesser_slider);
		// The bars are found by position: the first child of the slider is the lower bound and the
		// second is the upper bound.
		final SeekBar bar_von = (SeekBar) slider.getChildAt(0);
		final SeekBar bar_bis = (SeekBar) slider.getChildAt(1);
		SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress is 0-based and shown plus one: progress 4 reads "von 5 cm". Both labels
				// are refreshed whichever bar moved.
				txt_von.setText("von " + (bar_von.getProgress() + 1) + " cm");
				txt_bis.setText("bis " + (bar_bis.getProgress() + 1) + " cm");
			}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onStopTrackingTouch(SeekBar seekBar) {}
		};
		bar_von.setOnSeekBarChangeListener(listener);
		bar_bis.setOnSeekBarChangeListener(listener);
		// The bars open at the stored range, so the dialog shows the last choice.
		bar_von.setProgress(durchmesserVon - 1);
		bar_bis.setProgress(durchmesserBis - 1);
		// setProgress reports nothing when the value is unchanged, so this call fills both labels
		// regardless.
		listener.onProgressChanged(bar_von, 0, false);

		dialog.findViewById(R.id.btn_duchmesser_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// min and max allow crossed bars: von at 19 and bis at 4 give the range 5 to 20
				// cm.
				durchmesserVon = Math.min(bar_von.getProgress(), bar_bis.getProgress()) + 1;
				durchmesserBis = Math.max(bar_von.getProgress(), bar_bis.getProgress()) + 1;
				durchmesserFiltern = true;
				dialog.dismiss();
				((PilzsucheActivity) getActivity()).filterPilzlist(null);
			}
		});
		dialog.findViewById(R.id.btn_duchmesser_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Unchecks the toggle the user just turned on; the flag and range stay as they
				// were.
				btn_durchmesser.setChecked(false);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * setChecked does not fire click listeners, so this does not refilter by itself; the caller
	 * must do that.
	 */
	static void resetButtons() {
		for (ToggleButton button : buttons) button.setChecked(false);
		durchmesserFiltern = false;
		durchmesserVon = 1;
		durchmesserBis = 25;
	}

	static void freeMemory() {
		// Dropping the backgrounds releases their drawables; restoreMemory puts tb_standard back
		// on every button.
		for (ToggleButton button : buttons) button.setBackgroundDrawable(null);
	}

	static void restoreMemory() {
		for (ToggleButton button : buttons) button.setBackgroundResource(R.drawable.tb_standard);
	}
}
