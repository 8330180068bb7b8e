package de.aldano.ultra;
import android.widget.Spinner;
import android.widget.ToggleButton;
// SKELETON - to be replaced
public class LayoutThree extends android.support.v4.app.Fragment {
	static ToggleButton btn_sehrgut, btn_gut, btn_schlecht, btn_giftig, btn_tot, btn_mild, btn_bitter, btn_scharf, btn_pilzigergeschmack, btn_mehl, btn_pilzigergeruch, btn_fruchtig, btn_anis, btn_erdig, btn_rettich, btn_marzipan, btn_faulig, btn_hering, btn_monat;
	static Spinner monatvon, monatbis;
	static void resetButtons() {} static void freeMemory() {} static void restoreMemory() {}
}
