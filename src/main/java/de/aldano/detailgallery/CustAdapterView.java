package de.aldano.detailgallery;
// SKELETON - to be replaced
public abstract class CustAdapterView<T extends android.widget.Adapter> extends android.view.ViewGroup {
	public CustAdapterView(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
	public interface OnItemClickListener { void onItemClick(CustAdapterView<?> parent, android.view.View view, int position, long id); }
}
