/*
 * Builds the favourites page: it reads the saved favourites from the user database, maps each one
 * to its entry in the shared mushroom list, and shows them as rows coloured by edibility. A tap
 * closes the user-data screen and, after a short delay, opens that mushroom's description in the
 * search activity. A long press asks for confirmation, then removes the favourite from the
 * database, clears its flag in the shared list and drops the row. newInstance must set pilzArr,
 * psa and userdataScreen before the view is created, because onCreateView and the click handlers
 * use them.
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

public class UserpageOne extends Fragment {

	/**
	 * The shared mushroom list, indexed by mushroom ID; favourite IDs and Pilz.ID are both used as
	 * indexes into it.
	 */
	public ArrayList<Pilz> pilzArr;
	
	PilzsucheActivity psa;
	UserdataScreen userdataScreen;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View V = inflater.inflate(R.layout.userpage_one, null);
		
		// Favorites
		TextView view1 = (TextView) V.findViewById(R.id.txt_favorites);

		UserDatabaseHelper user_db = new UserDatabaseHelper(getActivity()
				.getBaseContext());
		// The database is opened only for this read and closed after the loop. Each favourite's ID
		// must be a valid index into pilzArr, or get() throws.
		List<Favorite> favs = user_db.getAllFavorites();

		// Show all favourites in list view
		ArrayList<Pilz> pl = new ArrayList<Pilz>();

		for (Favorite fav : favs) {
			pl.add(pilzArr.get(fav.getId()));
		}
		user_db.closeDB();

		ListView fav_list = (ListView) V.findViewById(R.id.list_favorites);
		
		// Any exception while building the adapter or its listeners is only printed; the page then
		// still returns its view.
		try {
			final PilzListViewAdapter adapter = new PilzListViewAdapter(getActivity().getBaseContext(), R.layout.mainlvitem, pl);
			fav_list.setAdapter(adapter);
			// click on mushroom favourite
			fav_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					final Pilz tempPilz = adapter.getMushroomFromPosition(position);
					// The detail page's memory is freed first. Pending posts on the shared handler
					// are cleared so that only the latest tap opens a description, 100 ms later,
					// on viewflipper page 3.
					psa.freeDetailPageMemory();
					
					//Show with a delay the informations of Mushroom
					psa.showPilzDescriptionHandler.removeCallbacksAndMessages(null);
					psa.showPilzDescriptionHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							psa.freeMenuMemory();
							psa.switchToViewflipperPage(3);
							psa.showPilzDescription(tempPilz);
						}
					}, 100);
					
					// GPS updates are stopped before finishing, since onBackPressed, which would
					// normally stop them, is not called on this path.
					userdataScreen.removeGpsUpdates();
					// Finish current Activity
					getActivity().finish();
				}
			});
			// longclick on mushroom favourite
			fav_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						final int position, long id) {
					final Pilz tempPilz = adapter.getMushroomFromPosition(position);
					// Verify: remove favorite?
					
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							getActivity());
 
					// Setting Dialog Title
					alertDialog.setTitle("Favorit entfernen:\n" + PilzsucheActivity.shortenToFirstComma(tempPilz.name));
 
					// Setting Positive "Ok"
					alertDialog.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) { 
			                        UserDatabaseHelper user_db = new UserDatabaseHelper(getActivity());
									user_db.deleteFavorite(tempPilz.ID);
									user_db.closeDB();
									// tempPilz.ID is used as an index into the shared list, so the
									// flag is cleared on the same object other screens read.
									pilzArr.get(tempPilz.ID).isFavourite=false;
									
									// delete this item from the current list view
									adapter.pilzArr.remove(position);
									adapter.notifyDataSetChanged();
								}
							});
					// Setting Negative "Cancel"
					alertDialog.setNegativeButton("Abbrechen",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});
					// Showing Alert Message
					alertDialog.show();

					return true;
				}
			});
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return V;
	}
	
    /**
     * The fields are set directly on the new fragment instead of through a Bundle.
     */
    public static Fragment newInstance(Context context,ArrayList<Pilz> pilzArr,PilzsucheActivity psa,UserdataScreen userdataScreen) {
    	UserpageOne f= new UserpageOne();
    	f.pilzArr=pilzArr;
    	f.psa=psa;
    	f.userdataScreen=userdataScreen;
    	return f;
    }

	/**
	 * Row adapter for favourites; it copies the given list, and getCount, getView and
	 * getMushroomFromPosition all read that copy.
	 */
	public class PilzListViewAdapter extends ArrayAdapter<Pilz> {
		
		ArrayList<Pilz> pilzArr;
		
		int lvScreenWidth;
		int lvScreenHeight;
		
		public PilzListViewAdapter(Context context, int textViewResourceId, ArrayList<Pilz> pilzArray) throws Exception {
			super(context, textViewResourceId, pilzArray);
			pilzArr = new ArrayList<Pilz>(pilzArray);		
			//Get metrics informations
	        Display display = getActivity().getWindowManager().getDefaultDisplay();
	        lvScreenWidth = display.getWidth();
	        lvScreenHeight = display.getHeight();
		}
		
		public Pilz getMushroomFromPosition(int position){
			return pilzArr.get(position);
		}
		
		@Override
		public int getCount() {
			return pilzArr.size();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse the holder saved in their tag, so the views are looked up only
			// once per inflated row.
			PilzsucheActivity.ViewHolder holder = null;
			if (convertView == null) {
				holder = new PilzsucheActivity.ViewHolder();
				
				LayoutInflater inflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.mainuseritem, parent, false);
				
				holder.text = (TextView) convertView.findViewById(R.id.txtUserText);
				holder.textLayout = (LinearLayout)convertView.findViewById(R.id.layoutUserText);
				holder.icon = (ImageView) convertView.findViewById(R.id.imgUserIcon);
				
				convertView.setTag(holder);
			} else {
				holder = (PilzsucheActivity.ViewHolder) convertView.getTag();
			}
			
			// We now want to modify the view in this way:
			// (pic)(Name of mushroom), background depending on edibility
						
			String Pilzname = pilzArr.get(position).name;
			List<String> pEigen = pilzArr.get(position).pilzeigenschaft;
			final Pilz tempPilz = pilzArr.get(position);
			
			holder.text.setText(Pilzname);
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
				// The image is loaded from assets/img/ plus the mushroom's src name.
				InputStream assetStream = getActivity().getAssets().open("img/"+ pilzArr.get(position).src);
				BitmapDrawable assetImmage = (BitmapDrawable) BitmapDrawable.createFromStream(assetStream, null);
				assetStream.close();
			    holder.icon.setImageDrawable(assetImmage);
			    
				//Set dimension of listitem
			    int tempImgHeight = (int)(lvScreenHeight*0.14);
				holder.icon.getLayoutParams().height = tempImgHeight;
				
				holder.textLayout.getLayoutParams().height = tempImgHeight;		
			} catch (IOException e) {
				// If the asset cannot be opened, a placeholder image is shown and the row height
				// is not set.
				holder.icon.setImageResource(R.drawable.dummy);
			}
			
			return convertView;
		}
	}
}
