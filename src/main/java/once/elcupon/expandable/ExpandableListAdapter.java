/*
 * Adapts a list of coupon headers and a map of child coupon lists into an expandable list: headers
 * are the groups and each header's child list holds its rows. Child lookups turn the header's id
 * into a string key for the map, so every header, ad markers included, needs an entry there. A
 * group view is either one of two stored ad views, chosen by marker type, or a coupon row that a
 * holder fills with game-specific text, sizes and layout weights. The ad callbacks insert a marker
 * header into the shared list, store the ad view and refresh the list.
 */
package once.elcupon.expandable;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import once.elcupon.Prefs;
import once.elcupon.R;
import once.elcupon.data.CuponBean;
import once.elcupon.util.CuponUtil;

/*
 * ExpandableListAdapter class extends BaseExpandableListAdapter
 * to populate list items from group/header of expandable list
 * to child/item of the expandable list
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Tag for the debug log lines written when an ad marker's position is computed.
     */
    private static final String TAG = "ExpandableListAdapter";

    /**
     * Added only to the express ad's position; the video ad uses the stored preference position
     * with no offset.
     */
    private final int AD_POSITION = 4; // offset added to the native ad position

    /**
     * Used for inflation, resources, assets and the stored ad-position preference.
     */
    private Context _context;
    /**
     * The reference passed in is kept, so ad markers inserted by this adapter also appear in the
     * caller's list object.
     */
    private ArrayList<CuponBean> _listDataHeader; // header items
    // child data keyed by the header id
    private HashMap<String, ArrayList<CuponBean>> _listDataChild;

    /**
     * Returned as the whole group view for express ad markers; null until
     * nativeExpressAdmobAdLoaded stores a view.
     */
    View neAdView;
    /**
     * Returned as the whole group view for video ad markers; null until
     * nativeExpressVideoAdmobAdLoaded stores a view.
     */
    View neVideoAdView;

    public ExpandableListAdapter(Context context, ArrayList<CuponBean> listDataHeader,
                                 HashMap<String, ArrayList<CuponBean>> listDataChild) {

        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listDataChild;
    }

    public int dpToPx(int dp) {
        // Scales by the horizontal physical dpi, not the density bucket; with xdpi 320 and the
        // default density of 160 the factor is 2, so 10 dp gives 20 px.
        int pixels = Math.round(dp * (_context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));

        return pixels;
    }

    public int pxToDp(int px) {
        // Inverse of dpToPx with the same factor: on that 320 xdpi screen, 20 px gives 10 dp.
        int dp = Math.round(px / (_context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return dp;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // The group's header supplies the key; a header with no map entry makes the map lookup
        // return null and the next call throws.
        CuponBean header = this._listDataHeader.get(groupPosition);
        return this._listDataChild.get(String.valueOf(header.getId())).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Only the position inside the group, so ids repeat across groups; hasStableIds reports
        // false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // The cast holds because the map only holds CuponBean lists.
        final CuponBean cuponAdic = (CuponBean) getChild(groupPosition, childPosition);

        // Recycles any given row; child rows carry no holder, so their two text views are looked
        // up on each call.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_item_adic, null);
        }

        TextView txtListNumero = convertView.findViewById(R.id.numero);
        TextView txtListSerie = convertView.findViewById(R.id.serie);

        txtListNumero.setText(cuponAdic.getNumero());
        txtListSerie.setText(cuponAdic.getSerie());

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Same string-key lookup as getChild; a header without a map entry throws here while the
        // list is being laid out.
        return this._listDataChild.get(String.valueOf(this._listDataHeader.get(groupPosition).getId()))
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The id is the position, so ids after an inserted ad marker shift by one.
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    /**
     * Look at Item type
     * If fine then populate data with business logic
     * We could use getViewTypeCount
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // Ad markers are recognised only by their tipo string, which the two ad callbacks set.
        CuponBean cuponBean = (CuponBean) getGroup(groupPosition);

        if ("NATIVE_EXPRESS_ABMOB_AD".equals(cuponBean.getTipo())) {
            // The stored ad view is returned as is and convertView is ignored, so every call for
            // this marker returns that same view.
            return neAdView;
        } else if ("NATIVE_EXPRESS_VIDEO_ABMOB_AD".equals(cuponBean.getTipo())) {
            return neVideoAdView;
        } else {
            return getCuponView(convertView, cuponBean);
        }
    }

    /** Cupon item **/
    private View getCuponView(View convertView, CuponBean groupCBean) {
        ViewCuponItemHolder viewHolder;
        View newView;

        // A recycled view is reused only if its tag is this holder; any other view is dropped, and
        // a new row is inflated and tagged so its holder always matches.
        if (convertView != null && convertView.getTag() instanceof ViewCuponItemHolder) {
            viewHolder = (ViewCuponItemHolder) convertView.getTag();
            newView = convertView;
        } else {
            LayoutInflater inflator = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            newView = inflator.inflate(R.layout.listitem, null);

            viewHolder = new ViewCuponItemHolder(newView);
            newView.setTag(viewHolder);
        }

        viewHolder.bindCupon(groupCBean, _context);

        return newView;
    }

    /**
     * Caches a coupon row's subviews. The three weight fields are rebuilt by init on each bind,
     * adjusted by the game-type branches, and applied to the views at the end of bindCupon.
     */
    public static class ViewCuponItemHolder {

        public ImageView imgView;
        public TextView textViewNum;
        public TextView textViewSerie;
        public TextView textViewSerieText;
        public TextView textViewFecha;
        public TextView textViewDia;
        public TextView textViewTipo;
        public TextView textViewAdic;
        public String type;

        private LinearLayout serieLayout;
        private LinearLayout fechaLayout;
        private LinearLayout topLayout;
        private LinearLayout mediumLayout;
        private LinearLayout bottomLayout;
        /**
         * Recomputed from the current configuration on each init, so a rotation is picked up by
         * the next bind.
         */
        private boolean landscape;

        /**
         * Weights for the number box, the date box and the series box; each keeps the width and
         * height already set on its view.
         */
        private LinearLayout.LayoutParams paramNumeroLayout;
        private LinearLayout.LayoutParams paramFechaLayout;
        private LinearLayout.LayoutParams paramSerieLayout;

        /**
         * Finds each subview once per inflated row, so bindCupon can run repeatedly without
         * further lookups.
         */
        public ViewCuponItemHolder (View view) {

            textViewNum = view.findViewById(R.id.numero);
            textViewSerie = view.findViewById(R.id.serie);
            textViewSerieText = view.findViewById(R.id.serieText);
            textViewFecha = view.findViewById(R.id.fecha);
            textViewDia = view.findViewById(R.id.dia);
            textViewTipo = view.findViewById(R.id.tipo);
            textViewAdic = view.findViewById(R.id.adic);

            serieLayout = view.findViewById(R.id.serieLayout);
            fechaLayout = view.findViewById(R.id.fechaLayout);
            topLayout = view.findViewById(R.id.topLayout);
            mediumLayout = view.findViewById(R.id.mediumLayout);
            bottomLayout = view.findViewById(R.id.bottomLayout);
        }

        /** modify params view if landscape view **/
        public void init(Context context) {
            // Starts as portrait and switches only when the configuration reports landscape.
            this.landscape = false; // false: 'portrait' ; true: 'landscape'
            if (Configuration.ORIENTATION_LANDSCAPE == context.getResources().getConfiguration().orientation) {
                this.landscape = true;
            }

            if (landscape) {
                // Landscape weights are series 1.9, date 1.9 and number 6.2, which add up to 10.0.
                paramSerieLayout =  new LinearLayout.LayoutParams(serieLayout.getLayoutParams().width, serieLayout.getLayoutParams().height, 1.9f);
                paramFechaLayout =  new LinearLayout.LayoutParams(fechaLayout.getLayoutParams().width, fechaLayout.getLayoutParams().height, 1.9f);
                paramNumeroLayout =  new LinearLayout.LayoutParams(textViewNum.getLayoutParams().width, textViewNum.getLayoutParams().height, 6.2f);
            } else {
                // Portrait weights are series 2.2, date 2.5 and number 5.3, which also add up to
                // 10.0.
                paramSerieLayout =  new LinearLayout.LayoutParams(serieLayout.getLayoutParams().width, serieLayout.getLayoutParams().height, 2.2f);
                paramFechaLayout =  new LinearLayout.LayoutParams(fechaLayout.getLayoutParams().width, fechaLayout.getLayoutParams().height, 2.5f);
                paramNumeroLayout =  new LinearLayout.LayoutParams(textViewNum.getLayoutParams().width, textViewNum.getLayoutParams().height, 5.3f);
            }

            LinearLayout.LayoutParams paramDefault = new LinearLayout.LayoutParams(0, 0, 0);
            LinearLayout.LayoutParams paramLayoutVALIDEZ = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 10);
            LinearLayout.LayoutParams paramLayoutconstrainsLayout = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(4, 0, 4, 0);
        }

        /** Bind the cupon data to the item views **/
        public void bindCupon(CuponBean groupCBean, Context context) {

            // A null bean leaves the row showing whatever it held before.
            if (groupCBean != null) {

                // Must run first: it resets the weights that the later type branches overwrite for
                // some games, so a recycled row does not keep another game's layout.
                init(context);

                textViewSerie.setText(groupCBean.serie);
                // Reset to red on every bind because the Paga and Mi Día branches recolour this
                // label on recycled rows.
                textViewSerieText.setTextColor(context.getResources().getColor(R.color.red));

                // Super Once, Super 11 and Triplex (exact upper-case match) have no series column;
                // their else branch sets its weight to 0 so it collapses.
                if ( !"SUPER ONCE".equals(groupCBean.getTipoUpperCase())
                        && !"SUPER 11".equals(groupCBean.getTipoUpperCase())
                        && !"TRIPLEX".equals(groupCBean.getTipoUpperCase()) ) {

                    if ( "7/39".equals(groupCBean.getTipoUpperCase()) ) {
                        textViewSerieText.setText("R");
                        textViewSerie.setTextSize(24f);
                        textViewSerie.setText(groupCBean.getSerie());
                    } else if( "EUROJACKPOT".equals(groupCBean.getTipoUpperCase()) ){
                        textViewSerieText.setText("SOLES");
                        textViewSerie.setTextSize(20f);
                        // Commas become middle dots, so a value such as "3,9" shows as "3·9".
                        String serie = groupCBean.getSerie().replace(',', '·');
                        textViewSerie.setText(serie);
                    } else if( "CUPÓN DIARIO CON LA PAGA".equals(groupCBean.getTipoUpperCase()) ){
                        textViewSerieText.setText("PAGA");
                        textViewSerie.setTextSize(24f);
                        textViewSerieText.setTextColor(context.getResources().getColor(R.color.paga));
                    } else if( "MI DÍA".equals(groupCBean.getTipoUpperCase()) ){
                        String tresOnce = "\u2663 ";
                        textViewSerieText.setText(tresOnce);
                        textViewSerie.setTextSize(24f);
                        textViewSerieText.setTextColor(context.getResources().getColor(R.color.green));

                        // Mi Día moves the last two characters of the number into the series slot;
                        // "12345" shows "45" here and "123" in the number box. The number needs at
                        // least two characters, or substring throws.
                        int longit = groupCBean.getNumero().length();
                        String mia = groupCBean.getNumero().substring(longit - 2, longit);
                        textViewSerie.setText(mia);
                    } else {
                        textViewSerieText.setText("SERIE");
                        textViewSerie.setTextSize(24f);
                    }
                } else {
                    paramSerieLayout =  new LinearLayout.LayoutParams(serieLayout.getLayoutParams().width, serieLayout.getLayoutParams().height, 0);
                    textViewSerieText.setText("");
                    textViewSerie.setText("");
                }

                // The two Super games blank the day and date columns; their date appears in the
                // type label instead.
                if ( "SUPER ONCE".equals(groupCBean.getTipoUpperCase())
                        || "SUPER 11".equals(groupCBean.getTipoUpperCase()) ) {
                    textViewDia.setText("");
                } else {
                    // Upper-cased with the device's default locale.
                    textViewDia.setText(groupCBean.dia.toUpperCase( Locale.getDefault() ) );
                }

                if ( "SUPER ONCE".equals(groupCBean.getTipoUpperCase())
                        || "SUPER 11".equals(groupCBean.getTipoUpperCase()) ) {
                    textViewFecha.setText("");
                } else {
                    textViewFecha.setText(groupCBean.diaMes);
                }

                /** Numero **/
                Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/TCB.TTF");
                // The font is loaded from assets again on each bind before it is applied.
                textViewNum.setText(groupCBean.getNumeroView());
                textViewNum.setTypeface(font);
                if ( "SUPER ONCE".equals(groupCBean.getTipoUpperCase())
                        || "SUPER 11".equals(groupCBean.getTipoUpperCase()) ) {
                    // Super games widen the number box: landscape date 0.5 and number 9, portrait
                    // date 0 and number 9.9, with the series weight already 0.
                    if (landscape) {
                        paramFechaLayout =  new LinearLayout.LayoutParams(fechaLayout.getLayoutParams().width, fechaLayout.getLayoutParams().height, 0.5f);
                        paramNumeroLayout =  new LinearLayout.LayoutParams(textViewNum.getLayoutParams().width, textViewNum.getLayoutParams().height, 9f);
                        textViewNum.setTextSize(40f);
                    } else {
                        paramFechaLayout =  new LinearLayout.LayoutParams(fechaLayout.getLayoutParams().width, fechaLayout.getLayoutParams().height, 0.0f);
                        paramNumeroLayout =  new LinearLayout.LayoutParams(textViewNum.getLayoutParams().width, textViewNum.getLayoutParams().height, 9.9f);
                        textViewNum.setTextSize(40f);
                    }
                } else if( "7/39".equals(groupCBean.getTipoUpperCase()) ) {
                    if (landscape) {
                        String numero = groupCBean.getNumeroView();
                        // Double spaces become commas first so the single-space rule skips them;
                        // then every gap becomes three spaces: "1 2  3" becomes "1 2,3", then "1
                        // 2,3", then "1   2   3".
                        numero = numero.replaceAll("  ", ",").replaceAll(" ", "   ").replaceAll(",", "   ");
                        textViewNum.setText(numero);
                        textViewNum.setTextSize(42f);
                    } else {
                        // Portrait 7/39 uses number 6.1 and series 1.4, while the date keeps
                        // init's 2.5, for a total of 10.0.
                        paramNumeroLayout = new LinearLayout.LayoutParams(textViewNum.getLayoutParams().width,
                                textViewNum.getLayoutParams().height, 6.1f);
                        paramSerieLayout = new LinearLayout.LayoutParams(serieLayout.getLayoutParams().width,
                                serieLayout.getLayoutParams().height, 1.4f);
                        textViewNum.setTextSize(40f);
                    }
                } else if( "EUROJACKPOT".equals(groupCBean.getTipoUpperCase()) ){
                    textViewNum.setTextSize(44f);
                } else if( "MI DÍA".equals(groupCBean.getTipoUpperCase()) ){
                    textViewNum.setText(groupCBean.getNumero().substring(0, groupCBean.getNumero().length() - 2));
                    textViewNum.setTextSize(44f);
                } else {
                    // Any type not named above gets the largest size.
                    textViewNum.setTextSize(63f);
                }

                /** Tipo **/
                textViewTipo.setText(groupCBean.tipo);
                // The raw tipo set just above stays unless a branch replaces it; only the colour
                // changes for most types.
                if ( "CUPÓN DIARIO CON LA PAGA".equals(groupCBean.getTipoUpperCase()) ) {
                    textViewTipo.setTextColor(context.getResources().getColor(R.color.paga));
                    textViewTipo.setText("Cupón Diario");
                } else if ( "SUPER ONCE".equals(groupCBean.getTipoUpperCase())
                        || "SUPER 11".equals(groupCBean.getTipoUpperCase()) ) {
                    // Super label joins the draw text and the date, as in "<tipoYNumSorteo> -
                    // <diaMes>".
                    String num = groupCBean.getTipoYNumSorteo();
                    String dia = groupCBean.getDiaMes();
                    String tipo = num.concat(" - ").concat(dia);
                    textViewTipo.setText(tipo);
                    textViewTipo.setTextColor(context.getResources().getColor(R.color.red));
                } else if ( "FIN DE SEMANA".equals(groupCBean.getTipoUpperCase()) ) {
                    textViewTipo.setTextColor(context.getResources().getColor(R.color.blue));
                } else if ( "CUPONAZO".equals(groupCBean.getTipoUpperCase()) ) {
                    textViewTipo.setTextColor(context.getResources().getColor(R.color.grana));
                } else if ( "EUROJACKPOT".equals(groupCBean.getTipoUpperCase()) ) {
                    textViewTipo.setTextColor(context.getResources().getColor(R.color.gold));
                } else if ( "CUPÓN DIARIO".equals(groupCBean.getTipoUpperCase()) ) {
                    textViewTipo.setTextColor(context.getResources().getColor(R.color.green));
                } else if ( groupCBean.getTipoUpperCase().contains("TRIPLEX") ) {
                    textViewTipo.setText(groupCBean.getTipoYNumSorteo());
                    textViewTipo.setTextColor(context.getResources().getColor(R.color.triplex));
                } else if ( "MI DÍA".equals(groupCBean.getTipoUpperCase()) ) {
                    textViewTipo.setText(groupCBean.getTipo());
                    textViewTipo.setTextColor(context.getResources().getColor(R.color.midia));
                } else {
                    textViewTipo.setTextColor(context.getResources().getColor(R.color.extra));
                }

                // hide if not exists
                if (  "".equals(groupCBean.adic) ) {

                    // Game types without a barcode hide the line by setting empty text and size 0;
                    // the view stays visible. Triplex is matched here against the raw tipo with
                    // exact case.
                    if ( "SUPER ONCE".equals(groupCBean.getTipoUpperCase()) ||
                            "SUPER 11".equals(groupCBean.getTipoUpperCase())
                            || "EUROJACKPOT".equals(groupCBean.getTipoUpperCase())
                            || "7/39".equals(groupCBean.getTipoUpperCase())
                            || "Triplex".equals(groupCBean.tipo)
                            || "MI DÍA".equals(groupCBean.getTipoUpperCase())) {
                        textViewAdic.setText("");
                        textViewAdic.setTextSize(0f);
                    } else {
                        // codeBar
                        Typeface custom_font = Typeface.createFromAsset(context.getAssets(), "fonts/ConnectCode39.ttf");
                        textViewAdic.setTypeface(custom_font);
                        textViewAdic.setTextColor(context.getResources().getColor(R.color.greyIntens));
                        textViewAdic.setTextSize(9f);
                        textViewAdic.setText(groupCBean.diaMes.concat(groupCBean.numero).concat(groupCBean.serie));
                    }
                } else {
                    // Outside EuroJackpot and 7/39, a non-empty adic shows the tap hint. Mi
                    // Día hides the text, as it does with an empty adic.
                    if ( "EUROJACKPOT".equals(groupCBean.getTipoUpperCase())
                            || "7/39".equals(groupCBean.getTipoUpperCase()) ) {
                        // The typeface is reset because a recycled row may still carry the barcode
                        // font.
                        textViewAdic.setTypeface(Typeface.DEFAULT);
                        textViewAdic.setTextColor(context.getResources().getColor(R.color.grana));
                        textViewAdic.setTextSize(22f);
                        if ( groupCBean.getAdic() != null && !groupCBean.getAdic().isEmpty() ) {
                            // A jackpot of "10.000.000" shows as "BOTE   10.000.000 €".
                            textViewAdic.setText("BOTE   ".concat(groupCBean.getAdic()).concat(" €"));
                        } else {
                            textViewAdic.setText("");
                        }
                    } else if ( !"MI DÍA".equals(groupCBean.getTipoUpperCase()) ){
                        // Bold default font replaces any barcode font left on a recycled row.
                        textViewAdic.setTypeface(Typeface.DEFAULT_BOLD);
                        textViewAdic.setTextColor(context.getResources().getColor(R.color.green));
                        textViewAdic.setTextSize(18f);
                        textViewAdic.setText("PULSA   PARA  VER   ADICIONALES");
                    } else {
                        textViewAdic.setText("");
                        textViewAdic.setTextSize(0f);
                    }
                }

                /** apply layout params **/
                fechaLayout.setLayoutParams(paramFechaLayout);
                serieLayout.setLayoutParams(paramSerieLayout);
                textViewNum.setLayoutParams(paramNumeroLayout);
            }
        }
    }

    @Override
    public boolean hasStableIds() {
        // Group and child ids are positions, which shift when ad markers are inserted.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row accepts selection.
        return true;
    }


    /**
     * Holds fields for an ad row's image, title, description and type.
     */
    public static class ViewNativeAdHolder {
        public ImageView imgView;
        public TextView textViewTitle;
        public TextView textViewDesc;
        public String type;
    }

    public void nativeExpressAdmobAdLoaded(View view, boolean isLoaded) {
        // The marker is an empty coupon whose tipo makes getGroupView return the stored express ad
        // view.
        CuponBean cuponBean = CuponBean.getCuponEmpty();
        cuponBean.setTipo("NATIVE_EXPRESS_ABMOB_AD");
        // With a stored preference of 2, the marker goes to index 6.
        int position = AD_POSITION + Prefs.getNativeAdPosition(_context);

        Log.d(TAG,"#Native position:" + position);
        // Insertion can be skipped for a short list, yet the view is still stored and the list
        // refreshed; isLoaded is not read.
        addCuponBeanAdToList(cuponBean, position);

        neAdView = view;
        notifyDataSetChanged();
    }

    public void nativeExpressVideoAdmobAdLoaded(View view, boolean isLoaded) {
        CuponBean cuponBean = CuponBean.getCuponEmpty();
        cuponBean.setTipo("NATIVE_EXPRESS_VIDEO_ABMOB_AD");
        // No offset here, so a preference of 2 puts the video marker at index 2; if the express
        // marker is already at 6, this pushes it to 7.
        int position = Prefs.getNativeAdPosition(_context);

        Log.d(TAG,"#Native position:" + position);
        addCuponBeanAdToList(cuponBean, position);

        neVideoAdView = view;
        notifyDataSetChanged();
    }

    private void addCuponBeanAdToList(CuponBean cuponBean, int position) {
        // Inserts only strictly inside the list: with 6 headers, index 6 is refused and nothing
        // changes.
        if (_listDataHeader.size() > position ) {
            _listDataHeader.add(position, cuponBean);
            // Gives the marker its own child entry under its id, so getChildrenCount and getChild
            // work for it like for any header.
            this._listDataChild.put(String.valueOf(cuponBean.getId()), cuponBean.getAdicionalesCBList());
        }
    }

    /** Color for the current day of week **/
    private int getRandomMaterialColor() {
        // Gray is used when the named color array is missing from the resources.
        int returnColor = Color.GRAY;
        int arrayId = _context.getResources().getIdentifier("fancolor", "array", _context.getPackageName());
        if (arrayId != 0) {
            TypedArray colors = _context.getResources().obtainTypedArray(arrayId);
            // The day of the week indexes the color array, so the color changes from day to day.
            int index = CuponUtil.getDayOfWeek();
            returnColor = colors.getColor(index, Color.GRAY);
            // The typed array goes back to the resource system after the one read and must not be
            // used afterwards.
            colors.recycle();
        }
        return returnColor;
    }
}
