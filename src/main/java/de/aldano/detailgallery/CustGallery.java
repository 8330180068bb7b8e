package de.aldano.detailgallery;
// SKELETON - to be replaced
public class CustGallery extends CustAdapterView<android.widget.Adapter> {
	public CustGallery(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
	public static class LayoutParams extends android.view.ViewGroup.LayoutParams { public LayoutParams(int w, int h) { super(w, h); } }
	public void setAdapter(android.widget.Adapter a) {}
	public void setOnItemClickListener(OnItemClickListener l) {}
	@Override protected void onLayout(boolean c, int l, int t, int r, int b) {}
}
