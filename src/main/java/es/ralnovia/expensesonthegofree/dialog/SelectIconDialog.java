/*
 * Shows a grid of drawable icons in a dialog and reports the one the user taps. The constructor
 * only stores the caller's context, a category index and a callback. onCreate inflates the layout
 * and fills the GridView through the inner adapter, which is backed by mIconImages. On a tap it
 * hands back the stored index with the tapped icon's resource id, then dismisses. The adapter and
 * the click handler index the same array, so a grid position and its icon always match.
 */
package es.ralnovia.expensesonthegofree.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import es.ralnovia.expensesonthegofree.R;

public class SelectIconDialog extends Dialog {
	
	//INTERFACE
	public interface ReadyListener {
        /**
         * catPos is the index given to the constructor, passed back unchanged; icon is a drawable
         * resource id taken from mIconImages, not the grid position.
         */
        public void ready(int catPos, int icon);
    }
	
	//MEMBERS
	private GridView mGridViewIcon;
	/**
	 * Kept from the constructor so the adapter can create its ImageViews with it.
	 */
	private Context mParentContext;	
	private ReadyListener mReadyListener;
	/**
	 * The dialog never reads this value itself; it only echoes it back in ready so the caller
	 * knows which category the icon belongs to.
	 */
	private int mCatIndex;	
	/**
	 * Resource ids in display order, one grid cell each; the array length sets how many cells the
	 * grid has.
	 */
	private Integer[] mIconImages = {		
			R.drawable.cat_meal_fork, R.drawable.cat_meal_pot, R.drawable.cat_meal_pizza,
			R.drawable.cat_meal_sushi, R.drawable.cat_meal_bread, R.drawable.cat_meal_burger,
			R.drawable.cat_meal_lolly, R.drawable.cat_meal_birthday, R.drawable.cat_meal_wine,
			R.drawable.cat_meal_beer, R.drawable.cat_meal_coffee, R.drawable.cat_meal_coffee2,
			R.drawable.cat_meal_cocktail, R.drawable.cat_living_home, R.drawable.cat_living_bed, 
			R.drawable.cat_living_sofa, R.drawable.cat_living_brush, R.drawable.cat_living_clothes, 
			R.drawable.cat_living_bath_room, R.drawable.cat_living_man, R.drawable.cat_living_woman, 
			R.drawable.cat_living_baby, R.drawable.cat_living_education, R.drawable.cat_moving_car, 
			R.drawable.cat_moving_fueltank, R.drawable.cat_moving_airplane, R.drawable.cat_moving_boat, 
			R.drawable.cat_moving_bus, R.drawable.cat_moving_taxi, R.drawable.cat_moving_train, 
			R.drawable.cat_moving_truck, R.drawable.cat_moving_footprints, R.drawable.cat_shop_shop, 
			R.drawable.cat_shop_gift, R.drawable.cat_shop_bag, R.drawable.cat_shop_cart, 
			R.drawable.cat_shop_basket, R.drawable.cat_shop_ingredients, R.drawable.cat_shop_coat, 
			R.drawable.cat_shop_shirt, R.drawable.cat_shop_shoe, R.drawable.cat_work_factory, 
			R.drawable.cat_work_worker, R.drawable.cat_work_pc, R.drawable.cat_work_id, 
			R.drawable.cat_work_case, R.drawable.cat_work_tool_box, R.drawable.cat_work_tools, 
			R.drawable.cat_work_handshake, R.drawable.cat_office_bookmarks, R.drawable.cat_office_clock, 
			R.drawable.cat_office_book, R.drawable.cat_office_mark, R.drawable.cat_office_news, 
			R.drawable.cat_office_notes, R.drawable.cat_office_pencil, R.drawable.cat_office_scissors, 
			R.drawable.cat_office_pin, R.drawable.cat_office_clip, R.drawable.cat_office_plug, 
			R.drawable.cat_travel_hotel, R.drawable.cat_travel_bungalow, R.drawable.cat_travel_luggage, 
			R.drawable.cat_travel_map, R.drawable.cat_travel_world, R.drawable.cat_travel_bino,
			R.drawable.cat_travel_pic, R.drawable.cat_travel_sign, R.drawable.cat_travel_waiter, 
			R.drawable.cat_travel_police, R.drawable.cat_comm_call, R.drawable.cat_comm_phone,
			R.drawable.cat_comm_android, R.drawable.cat_comm_cell, R.drawable.cat_comm_headset, 
			R.drawable.cat_comm_signal, R.drawable.cat_leisure_tv, R.drawable.cat_leisure_gameboy, 
			R.drawable.cat_leisure_pad, R.drawable.cat_leisure_theatre, R.drawable.cat_leisure_museum, 
			R.drawable.cat_leisure_ticket, R.drawable.cat_leisure_chip, R.drawable.cat_leisure_beach, 
			R.drawable.cat_leisure_tree, R.drawable.cat_health_heart, R.drawable.cat_health_clinic, 
			R.drawable.cat_health_health, R.drawable.cat_health_pill, R.drawable.cat_money_euro_dollar, 
			R.drawable.cat_money_bank, R.drawable.cat_money_bills, R.drawable.cat_money_cards, 
			R.drawable.cat_money_exchange, R.drawable.cat_money_pig, R.drawable.cat_wea_umbrella, 
			R.drawable.cat_other_search, R.drawable.cat_other_code, 
			R.drawable.cat_other_clover, R.drawable.cat_other_comments, R.drawable.cat_other_music,
			R.drawable.cat_other_flowers, R.drawable.cat_other_idea,	R.drawable.cat_other_physics,
			R.drawable.cat_other_research,	R.drawable.cat_other_chemical, R.drawable.cat_other_scales, 
			R.drawable.cat_other_points, R.drawable.cat_other_radio_tower, R.drawable.cat_other_reuse,
			R.drawable.cat_other_saturn, R.drawable.cat_other_recycle_sign, R.drawable.cat_other_smoking, 
			R.drawable.cat_other_trash, R.drawable.cat_other_flag, R.drawable.cat_other_music,
			R.drawable.cat_rel_triskel, R.drawable.cat_rel_yin_yang,
			R.drawable.cat_pc_computer, R.drawable.cat_pc_keyboard, R.drawable.cat_pc_monitor,
			R.drawable.cat_pc_laptop, R.drawable.cat_pc_mouse, R.drawable.cat_pc_folder, 
			R.drawable.cat_pc_android, R.drawable.cat_pc_tablet,
			R.drawable.cat_sport_trekking, R.drawable.cat_sport_running, R.drawable.cat_sport_football,
			R.drawable.cat_sport_basketball, R.drawable.cat_sport_biking, R.drawable.cat_sport_swimming, 
			R.drawable.cat_sport_skiing, R.drawable.cat_sport_tennis, R.drawable.cat_sport_fishing, 
			R.drawable.cat_sport_champ,
			R.drawable.cat_smiley_question, R.drawable.cat_smiley_happy, 
			R.drawable.cat_smiley_sad, R.drawable.cat_smiley_poison
	};

	//METHODS
	public SelectIconDialog(Context context, int catIndex, ReadyListener readyListener) {
		// Only stores the arguments; the views don't exist until onCreate runs when the dialog is
		// first created or shown.
		super(context);		
		mReadyListener = readyListener;
		mParentContext = context;
		mCatIndex = catIndex;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_icon);        
        setTitle(R.string.Select_Icon);
        // The grid can only be found after setContentView has inflated the layout, otherwise
        // findViewById returns null.
        mGridViewIcon = (GridView) findViewById(R.id.gridViewSelectIconDialog);
        mGridViewIcon.setAdapter(new ImageAdapter(mParentContext));
        mGridViewIcon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {            	
            	// pos maps straight into mIconImages because getCount and getView use the same
            	// array; e.g. tapping the third cell (pos 2) reports R.drawable.cat_meal_pizza.
            	mReadyListener.ready(mCatIndex, mIconImages[pos]);
            	// The dialog closes only after the listener has returned.
            	SelectIconDialog.this.dismiss();
            }
        });
    }
	
	//INNER CLASS
	private class ImageAdapter extends BaseAdapter {
	    private Context mContext;
	    
	    public ImageAdapter(Context context) {
	    	super();
	        mContext = context;
	    }

	    /**
	     * The cell count equals the array length, which keeps every pos in onItemClick inside the
	     * array's bounds.
	     */
	    public int getCount() {	        
	        return mIconImages.length;
	    }

	    /**
	     * The click handler ignores the item and id arguments and reads mIconImages by position,
	     * so these two values are not used here.
	     */
	    public Object getItem(int position) {	
	        return null;
	    }

	    public long getItemId(int position) {
	        return 0;
	    }
	    
	    /**
	     * Size, scale type and padding are set only on newly created views. The image is set in
	     * both branches because a recycled view still shows the icon from its earlier position.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {
	        ImageView imageView;
	        if (convertView == null) { 
	        	// if it's not recycled, initialize some attributes
	            imageView = new ImageView(mContext);
	            // Each cell is 60 by 60 pixels. After 8 pixels of padding on every side, a 44 by
	            // 44 area is left, and FIT_CENTER scales each icon into it while keeping its
	            // aspect ratio.
	            imageView.setLayoutParams(new GridView.LayoutParams(60, 60));
	            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	            imageView.setPadding(8, 8, 8, 8);
	        } else {
	            imageView = (ImageView) convertView;
	        }

	        imageView.setImageResource(mIconImages[position]);
	        return imageView;
	    }	    
	}
}
