/*
 * Builds the notes page: it loads every saved note, maps each one to its mushroom in the shared
 * list, and shows one row per note with picture, name, note text and an edibility colour. The
 * fragment keeps the note list because the adapter reads row n's text from notes.get(n), so that
 * list and the adapter's mushroom copy must stay in the same order and length. A long press asks
 * for confirmation, then deletes the note from the database, clears the mushroom's note flag and
 * removes the row from both lists.
 */
package de.aldano.ultra;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class UserpageThree extends Fragment {
	
	/**
	 * Held as a field so the adapter can read each row's note text by its position.
	 */
	public List<Note> notes;
	public ArrayList<Pilz> pilzArr;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View V = inflater.inflate(R.layout.userpage_three, null);
		
		UserDatabaseHelper user_db = new UserDatabaseHelper(getActivity().getBaseContext());
		// The database is opened only for this read; each note's ID must be a valid index into
		// pilzArr.
		notes = user_db.getAllNotes();
		user_db.closeDB();

		// Show all notes in list view
		ArrayList<Pilz> pl = new ArrayList<Pilz>();

		for (Note notes : notes) {
			pl.add(pilzArr.get(notes.getId()));
		}

		ListView fav_list = (ListView) V.findViewById(R.id.list_notes);
		// Any exception while building the adapter or its listener is only printed, and the view
		// is returned anyway.
		try {
			final PilzListViewAdapter adapter = new PilzListViewAdapter(getActivity().getBaseContext(), R.layout.mainlvitem, pl);
			fav_list.setAdapter(adapter);
			// longclick on mushroom note
			fav_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
					final Pilz tempPilz = adapter.getMushroomFromPosition(position);
					// Verify: remove note?
					
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
					
					// Setting Dialog Title
					alertDialog.setTitle("Notiz entfernen:\n" + PilzsucheActivity.shortenToFirstComma(tempPilz.name));
					
					// Setting Positive "Ok"
					alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Inside this listener, pilzArr is the fragment's shared list indexed
							// by mushroom ID, while adapter.pilzArr is the row copy indexed by
							// position.
							UserDatabaseHelper user_db = new UserDatabaseHelper(getActivity());
							user_db.deleteNote(tempPilz.ID);
							user_db.closeDB();
							pilzArr.get(tempPilz.ID).hasNote = false;
							
							// delete this item from the current list view
							adapter.pilzArr.remove(position);
							// keep note texts aligned with the list positions
							notes.remove(position);
							adapter.notifyDataSetChanged();
						}
					});
					// Setting Negative "Cancel"
					alertDialog.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					// Showing Alert Message
					alertDialog.show();
					
					return true;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return V;
	}
	
	/**
	 * Only pilzArr is set here; notes is filled in onCreateView.
	 */
	public static Fragment newInstance(Context context,ArrayList<Pilz> pilzArr) {
		UserpageThree f = new UserpageThree();
		f.pilzArr=pilzArr;
		return f;
	}
	
	/**
	 * Row adapter for notes; it keeps its own copy of the mushroom list, and getCount reports that
	 * copy's size.
	 */
	public class PilzListViewAdapter extends ArrayAdapter<Pilz> {
		
		ArrayList<Pilz> pilzArr;
		
		int lvScreenWidth;
		int lvScreenHeight;
		
		public PilzListViewAdapter(Context context, int textViewResourceId, ArrayList<Pilz> pilzArray) throws Exception  {
			super(context, textViewResourceId, pilzArray);
			pilzArr = new ArrayList<Pilz>(pilzArray);		
			//Get metrics informations
	        Display display = getActivity().getWindowManager().getDefaultDisplay();
	        lvScreenWidth = display.getWidth();
	        lvScreenHeight = display.getHeight();
		}
		
		@Override
		public int getCount() {
			return pilzArr.size();
		}
		
		public Pilz getMushroomFromPosition(int position){
			return pilzArr.get(position);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Holders are kept in the row's tag, so the views are looked up only when a row is
			// first inflated.
			ViewHolder2 holder = null;
			if (convertView == null) {
				holder = new ViewHolder2();
				
				LayoutInflater inflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.mainnotesitem, parent, false);
				
				holder.text = (TextView) convertView.findViewById(R.id.txtNotesText);
				holder.name = (TextView) convertView.findViewById(R.id.txtNotesName);
				holder.textLayout = (LinearLayout)convertView.findViewById(R.id.layoutNotes);
				holder.icon = (ImageView) convertView.findViewById(R.id.imgNotesIcon);
				
				convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder2) convertView.getTag();
			}
			
			// We now want to modify the view in this way:
			// (pic)(Name of mushroom)(Note), background depending on edibility
			
			String Pilzname = pilzArr.get(position).name;
			// Row position n is read from both the mushroom copy and notes, which relies on both
			// lists having been built in the same order.
			String Notiz = notes.get(position).getText();
			List<String> pEigen = pilzArr.get(position).pilzeigenschaft;
			final Pilz tempPilz = pilzArr.get(position);
			
			holder.name.setText(Pilzname);
			holder.text.setText(Notiz);
			holder.pilz = tempPilz;
			
			//Background color by edibility
			if (pEigen.contains("tot")) {
				holder.essbarkeit=5;
				holder.textLayout.setBackgroundResource(R.color.ampelcol_tot);
			} else if (pEigen.contains("giftig")) {
				holder.essbarkeit=4;
				holder.textLayout.setBackgroundResource(R.color.ampelcol_giftig);
			} else if (pEigen.contains("schlecht")) {
				holder.essbarkeit=3;
				holder.textLayout.setBackgroundResource(R.color.ampelcol_schlecht);
			} else if (pEigen.contains("gut")) {
				holder.essbarkeit=2;
				holder.textLayout.setBackgroundResource(R.color.ampelcol_gut);
			} else if (pEigen.contains("hervorragend")) {
				holder.essbarkeit=1;
				holder.textLayout.setBackgroundResource(R.color.ampelcol_hervorragend);
			}
			
			//Set pic
			try {
				InputStream assetStream = getActivity().getAssets().open("img/"+ pilzArr.get(position).src);
				BitmapDrawable assetImmage = (BitmapDrawable) BitmapDrawable.createFromStream(assetStream, null);
				assetStream.close();
			    holder.icon.setImageDrawable(assetImmage);
			    
				//Set dimension of listitem
			    int tempImgHeight = (int)(lvScreenHeight*0.13);
				holder.icon.getLayoutParams().height = tempImgHeight;
				
				holder.textLayout.getLayoutParams().height = tempImgHeight;	
			} catch (IOException e) {
				// If the asset is missing, the placeholder is shown and the row height is left
				// unchanged.
				holder.icon.setImageResource(R.drawable.dummy);
			}
			
			return convertView;
		}
	}
	
	/**
	 * Holder for one note row, cached in the row's tag; it adds a name field because the note text
	 * takes the text view.
	 */
	static class ViewHolder2 {
		int essbarkeit;
		ImageView essbarkeitsIcon;
		ImageView icon;
		TextView name;
		Pilz pilz;
		TextView text;
		LinearLayout textLayout;
	}
	
}
