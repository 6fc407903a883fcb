/*
 * Fills one list row per CuponBean from the list given to the constructor, reusing a recycled row
 * or inflating listitem. getView copies the bean's number, weekday, date, serie and type into the
 * row's TextViews and colours the type by its lowercased text. It fills the extra field with
 * getAdicionalesView text, or, when adic is empty, with a barcode-font string built from date,
 * number and serie.
 */
package once.elcupon.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import once.elcupon.R;
import once.elcupon.data.CuponBean;

public class CuponItemAdapter extends ArrayAdapter<CuponBean> {

	private final static String TAG = "Adapter";
	/**
	 * This is the same list handed to the superclass, and getView indexes it directly, so position
	 * must be below its size.
	 */
	private ArrayList<CuponBean> cuponesData;
    
    public CuponItemAdapter(Context context, int textViewResourceId, ArrayList<CuponBean> cuponesData) {
           super(context, textViewResourceId, cuponesData);
           this.cuponesData = cuponesData;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
           View v = convertView;
           // A recycled row arrives in convertView. Only when there is none is listitem inflated,
           // so every field set below overwrites what an earlier bean left there.
           if (v == null) {
               LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
               v = vi.inflate(R.layout.listitem, null);
           }

           CuponBean cuponItem = cuponesData.get(position);
           
           // A null bean leaves the row untouched, still showing whatever an earlier bean put in
           // it.
           if (cuponItem != null) {
        	   
        	   TextView numeroTxtView = v.findViewById(R.id.numero);
        	   TextView fechaTxtView = v.findViewById(R.id.fecha);
        	   TextView diaTxtView = v.findViewById(R.id.dia);
        	   TextView tipoTxtView = v.findViewById(R.id.tipo);
        	   TextView serieView = v.findViewById(R.id.serie);
        	   TextView adicView = v.findViewById(R.id.adic);
        
        	   // Each view is null-checked, so a layout lacking one of these ids just skips that
        	   // field.
        	   if (serieView != null) {
        		   serieView.setText(cuponItem.serie);
        	   }
        	   
        	   if (diaTxtView != null) {
        	      diaTxtView.setText(cuponItem.dia.toUpperCase()); //  lunes
        	   }
        	   
        	   if (numeroTxtView != null) {
        		   numeroTxtView.setText(cuponItem.numero);
        		   // The font is loaded from the assets on every bind.
        		   Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/TCB.TTF");
        		   numeroTxtView.setTypeface(font);
        		   numeroTxtView.setTextSize(63);
        	   }
        	   
        	   if (fechaTxtView != null) {
        	      fechaTxtView.setText(cuponItem.diaMes);
        	   }
        	   
        	   if (tipoTxtView != null) {
        		   tipoTxtView.setText(cuponItem.tipo);
        		   
        		   // Matching uses the lowercased type, so "Cuponazo" and "CUPONAZO" both get the
        		   // grana colour. Any type outside the four names falls through to the extra
        		   // colour.
        		   if ("cupón diario".equals(cuponItem.tipo.toLowerCase())) {
            		   tipoTxtView.setTextColor(getContext().getResources().getColor(R.color.green));
            	   }else if ("fin de semana".equals(cuponItem.tipo.toLowerCase())) {
            		   tipoTxtView.setTextColor(getContext().getResources().getColor(R.color.blue));
            	   }else if ("cuponazo".equals(cuponItem.tipo.toLowerCase())) {
            		   tipoTxtView.setTextColor(getContext().getResources().getColor(R.color.grana));
            	   }else if ("cupón diario con la paga".equals(cuponItem.tipo.toLowerCase())) {
            		   tipoTxtView.setTextColor(getContext().getResources().getColor(R.color.yellowgreen));
            	   }else{
            		   tipoTxtView.setTextColor(getContext().getResources().getColor(R.color.extra));
            	   }
        	   }
        	  
        	   if (adicView != null) {
        		   // Only an adic exactly equal to "" takes this branch. It shows diaMes, numero
        		   // and serie joined with no separator, in the ConnectCode39 font at size 10.
        		   if ("".equals(cuponItem.adic)){
        			   // Sin adicionales: se muestra un codigo de barras con fecha, numero y serie
        			   Typeface font = Typeface.createFromAsset(getContext().getAssets(),"fonts/ConnectCode39.ttf");
       		    		adicView.setTypeface(font);
       		    		adicView.setTextSize(10);
       		    		adicView.setText(cuponItem.diaMes.concat(cuponItem.numero).concat(cuponItem.serie));
       		    }else{
       		    		// Both branches set typeface and size because a recycled row may still
       		    		// carry the other branch's style.
       		    		adicView.setTypeface(Typeface.DEFAULT_BOLD);
       		    		adicView.setTextSize(16); 
	        		   adicView.setText(cuponItem.getAdicionalesView());
       		    }
        	  }
           }
              
           return v;
    }

}
