package de.aldano.ultra;
import android.widget.ToggleButton;
// SKELETON - to be replaced
public class LayoutOne extends android.support.v4.app.Fragment {
	static ToggleButton btn_roehren, btn_lamellen, btn_kugel, btn_sonstiges, btn_holz, btn_angewachsen, btn_herablaufend, btn_frei, btn_milch, btn_knolle, btn_netz, btn_faserig, btn_bruechig, btn_ring, btn_schuppen, btn_spitz, btn_trichter, btn_schirm, btn_halbkugelig;
	static boolean durchmesserFiltern; static int durchmesserVon = 1, durchmesserBis = 25;
	static void resetButtons() {} static void freeMemory() {} static void restoreMemory() {}
}
