/*
 * Stores coupon rows in an SQLite table (TABLE_CUPON) and maps them to and from CuponBean objects,
 * keyed by a numeric ID. open() must be called first: it builds the private SQLiteOpenHelper
 * subclass and keeps the writable handle in mDb, which every query, insert, update and delete then
 * uses; close() releases it through the helper. Reads are ordered by ID descending, so the highest
 * ID comes first. The boolean flags of getCupones choose between the unfiltered query and one that
 * excludes game types with NOT IN. saveCupones inserts IDs not yet stored and, for stored IDs,
 * refreshes only ADIC or FECHA depending on the game type.
 */
package once.elcupon.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import once.elcupon.util.CuponUtil;

public class CuponDatabase {
	private static final String TAG = "CuponDatabase";
    private static final String DEBUG_TAG = "CuponDatabase";
    
    /** \brief Versión de la esquema de la base de datos */
    private static final int DB_VERSION = 5;
    private static final String DB_NAME = "CUPONDB";
    
    public static final String TABLE_CUPON = "TABLE_CUPON";
    public static final String TABLE_CUPON_ID = "ID";
    public static final String TABLE_CUPON_TIPO = "TIPO";
    public static final String TABLE_CUPON_FECHA = "FECHA";
    public static final String TABLE_CUPON_NUMERO = "NUMERO";
    public static final String TABLE_CUPON_SERIE = "SERIE";
    public static final String TABLE_CUPON_ADIC = "ADIC";
    
    public static final String TABLE_SORTEOS = "TABLE_SORTEOS";
    public static final String TABLE_SORTEOS_ID = "ID";
    public static final String TABLE_SORTEOS_TEXTO = "TEXTO";
    
    private CuponDatabaseInternal mDbHelper = null;
	private SQLiteDatabase mDb = null;
	private Context mCtx;
    
    /**
     * onCreate executes this statement. The ID column is an integer primary key, so IDs supplied
     * by callers become the row keys and decide the newest-first order of every read.
     */
    private static final String DB_SCHEMA = "CREATE TABLE " + TABLE_CUPON + " (" +
		TABLE_CUPON_ID + " integer PRIMARY KEY , " +
		TABLE_CUPON_TIPO + " text NOT NULL, " +
		TABLE_CUPON_FECHA + " text NOT NULL, " +
		TABLE_CUPON_NUMERO + " text NOT NULL, " +
		TABLE_CUPON_SERIE + " text, " +
		TABLE_CUPON_ADIC + " text );";
    
    private static final String CREATE_TABLE_CUPON = "CREATE TABLE " + TABLE_CUPON + " (" +
		TABLE_CUPON_ID + " integer PRIMARY KEY , " +
		TABLE_CUPON_TIPO + " text NOT NULL, " +
		TABLE_CUPON_FECHA + " text NOT NULL, " +
		TABLE_CUPON_NUMERO + " text NOT NULL, " +
		TABLE_CUPON_SERIE + " text, " +
		TABLE_CUPON_ADIC + " text );";
    
    private static final String CREATE_TABLE_SORTEOS = "CREATE TABLE " + TABLE_SORTEOS + " (" +
    		TABLE_SORTEOS_ID + " text PRIMARY KEY , " +
    		TABLE_SORTEOS_TEXTO + " text NOT NULL );";
    
    /**
     * Returns every coupon row with all six columns, highest ID first; the caller owns the cursor
     * and must close it.
     */
    private Cursor getItems() {
        return mDb.query(TABLE_CUPON, new String[] {
        		TABLE_CUPON_ID,
        		TABLE_CUPON_TIPO,
        		TABLE_CUPON_FECHA,
        		TABLE_CUPON_NUMERO,
        		TABLE_CUPON_SERIE,
        		TABLE_CUPON_ADIC},
        		
                null, null, null, null, TABLE_CUPON_ID + " DESC");
    }
    
    /**Permite obtener Cupones que vengan con las siguientes condiciones.
     * Si no se quiere de alguno de los tipos que se pide, poner a false.
     * @param superOnce
     * @param triplex
     * @param miDia
     */
    private Cursor getItemsSin(boolean superOnce, boolean triplex, boolean miDia){
		List<String> nombresJuegos = new ArrayList<String>(3);
		if (!superOnce){
			nombresJuegos.add("Super Once");
			nombresJuegos.add("Super 11");
		}
		if (!triplex){
			nombresJuegos.add("Triplex");
		}
		if (!miDia){
			nombresJuegos.add("Mi D\u00eda");
		}
		return getItemsSinTipo(nombresJuegos);
	}
    
    private Cursor getItemsSinSuperOnceNiTriplex() {
    	// Excludes the two types by exact, case-sensitive match through bound arguments, and keeps
    	// the highest-ID-first order.
    	String[] selectionArgs = {"Super Once" , "Triplex"};
        return mDb.query(TABLE_CUPON, new String[] {
        		TABLE_CUPON_ID,
        		TABLE_CUPON_TIPO,
        		TABLE_CUPON_FECHA,
        		TABLE_CUPON_NUMERO,
        		TABLE_CUPON_SERIE,
        		TABLE_CUPON_ADIC},
        		TABLE_CUPON_TIPO + "!=?" + " AND " + TABLE_CUPON_TIPO +"!=?", 
                selectionArgs, 
                null, null, TABLE_CUPON_ID + " DESC");
    }    	

    private Cursor getItemsSinTipo(List<String> excluidos) {
    	String excluir = String.format("%s NOT IN %s", TABLE_CUPON_TIPO, argsArrayToString(excluidos));
    	Log.i("#BBDD", excluir);
        return mDb.query(TABLE_CUPON, new String[] {
        		TABLE_CUPON_ID,
        		TABLE_CUPON_TIPO,
        		TABLE_CUPON_FECHA,
        		TABLE_CUPON_NUMERO,
        		TABLE_CUPON_SERIE,
        		TABLE_CUPON_ADIC},
        		excluir, 
                null, 
                null, null, TABLE_CUPON_ID + " DESC");
    }    	

    
    /**
     * Constructor - takes the context to allow the database to be
     * opened/created
     * 
     * @param ctx the Context within which to work
     */
    public CuponDatabase(Context ctx) {
        this.mCtx = ctx;
    }
    
    /**
     * Open the properties database. If it cannot be opened, try to create a
     * new instance of the database. If it cannot be created, throw an
     * exception to signal the failure
     * 
     * @return this (self reference, allowing this to be chained in an
     *         initialization call)
     * @throws SQLException if the database could be neither opened or created
     */
    public CuponDatabase open() throws SQLException {
        // A new helper is created on each call; getWritableDatabase runs onCreate or onUpgrade
        // when needed before it returns the handle stored in mDb.
        mDbHelper = new CuponDatabaseInternal(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        // Closing the helper closes the handle held in mDb; the object must be opened again before
        // any further query.
        mDbHelper.close();
    }

    public void eliminarRegistrosAntiguos(long cantidadLimiteAntiguos){
		try{
			// Deletes the given number of rows with the lowest IDs. With 3 and IDs 10, 20, 30, 40,
			// rows 10, 20 and 30 go. In SQLite a negative LIMIT means no limit, so a negative
			// count removes every row. Failures are only printed.
			mDb.execSQL("DELETE FROM "+ CuponDatabase.TABLE_CUPON
					+ " WHERE " + CuponDatabase.TABLE_CUPON_ID + " IN"
					+" (SELECT "+CuponDatabase.TABLE_CUPON_ID+" FROM " + CuponDatabase.TABLE_CUPON
					+" ORDER BY " + CuponDatabase.TABLE_CUPON_ID + " ASC"
					+" LIMIT " + cantidadLimiteAntiguos
					+");");
		}catch(SQLException e){
			e.printStackTrace();
		}
	}
	
	public void eliminarRegistrosAntiguosAnterioresA(long idApartirDelQueBorrar){
		try{
			// Removes every row whose ID is strictly below the argument, so the row equal to it is
			// kept; errors are printed and not rethrown.
			mDb.execSQL("DELETE FROM "+ CuponDatabase.TABLE_CUPON
					+ " WHERE " + CuponDatabase.TABLE_CUPON_ID + " < " + idApartirDelQueBorrar
					+";");
		}catch(SQLException e){
			e.printStackTrace();
		}
	}	
    
	private long insertItem(long id, String tipo, String fecha, String numero, String serie, String adic){
		ContentValues insertValues = new ContentValues();
		insertValues.put(TABLE_CUPON_ID, id);
		insertValues.put(TABLE_CUPON_TIPO, tipo);
		insertValues.put(TABLE_CUPON_FECHA, fecha);
		insertValues.put(TABLE_CUPON_NUMERO, numero);
		insertValues.put(TABLE_CUPON_SERIE, serie);
		// ADIC is stored in its normalized form, and getCupones applies the same normalization
		// again on read.
		insertValues.put(TABLE_CUPON_ADIC, CuponUtil.normaliza(adic));
		// insert returns the new row ID, or -1 on failure such as a duplicate primary key;
		// saveCupones counts only results other than -1.
		long insert= mDb.insert(TABLE_CUPON, null, insertValues);
		Log.i(TAG, " insert "+insert);
		return insert;
	}

	public ArrayList<CuponBean> getCupones() {
		return getCupones(false, false, false);
	}
	
	public ArrayList<CuponBean> getCupones(boolean superOnce, boolean triplex, boolean miDia){
		ArrayList<CuponBean> listaCupones = new ArrayList<CuponBean>();
        Cursor cupones = null;
        // With all three flags true nothing is excluded, so the plain query is used; otherwise the
        // exclusion query runs.
        if (superOnce && triplex && miDia){
        	cupones = getItems();
        } else{
        	cupones = getItemsSin(superOnce, triplex, miDia);
        }
        
        try{
 	        int sizeCupon = cupones.getCount();	        
 	        for (int position = 0; position < sizeCupon; position++) {
 	            // On the first pass the cursor is at position -1 and is moved to the first row;
 	            // later passes jump straight to the loop index.
 	            if (cupones.getPosition() < 0) {
 	                cupones.moveToFirst();
 	            } else {
 	                cupones.moveToPosition(position);
 	            }
 	           
 		        	CuponBean cupon = new CuponBean();
 		        	cupon.setId(cupones.getLong(cupones.getColumnIndexOrThrow(CuponDatabase.TABLE_CUPON_ID)));
 		        	cupon.setTipo(cupones.getString(cupones.getColumnIndexOrThrow(CuponDatabase.TABLE_CUPON_TIPO)));
 		        	cupon.setFecha(cupones.getString(cupones.getColumnIndexOrThrow(CuponDatabase.TABLE_CUPON_FECHA)));
 		        	cupon.setNumero(cupones.getString(cupones.getColumnIndexOrThrow(CuponDatabase.TABLE_CUPON_NUMERO)));
 		        	cupon.setSerie(cupones.getString(cupones.getColumnIndexOrThrow(CuponDatabase.TABLE_CUPON_SERIE)));
 		        	String adic = cupones.getString(cupones.getColumnIndexOrThrow(CuponDatabase.TABLE_CUPON_ADIC));
 		        	cupon.setAdic(CuponUtil.normaliza(adic));
 		        	
 		        	Log.i("CUPONDATABASE", 
 		        			"###getcupon(" + cupon.getId()
 		        			+" "+ cupon.getTipo()
 		        			+" "+ cupon.getFecha()
 		        			+" "+ cupon.getNumero()
 		        			+" "+ cupon.getSerie()
 		        			+" "+ cupon.getAdic());
 		        	
 		        	listaCupones.add(cupon);
 	        }
        } finally {
 	        // The cursor is closed even if a column lookup throws, so it is never left open.
 	        cupones.close();
         }
       
        return listaCupones;
	}
	
    /**
     * Returns only the number of rows actually inserted. Beans with a null type or ID 0 are
     * skipped. A stored ID of type 7/39 or EUROJACKPOT gets its ADIC replaced, and one of type
     * TRIPLEX, SUPER ONCE or SUPER 11 gets its FECHA replaced. Any other stored type is left
     * unchanged. Type checks use the upper-case form, so "Triplex" matches. The method is
     * synchronized on this instance.
     */
    public synchronized long saveCupones(ArrayList<CuponBean> lista){
    	long nuevos = 0;
    	for (CuponBean cupon : lista){
    		if (cupon.getTipo() != null){
    			if (cupon.getId() != 0 && !exists(cupon.getId())){
    				
    				if (insertItem(cupon.getId(), cupon.getTipo(), cupon.getFecha(), cupon.getNumero(), cupon.getSerie(), cupon.getAdic())!=-1){
    					nuevos++;
    				}
    			} else if (cupon.getId() != 0 && ("7/39".equals(cupon.getTipoUpperCase()) || "EUROJACKPOT".equals(cupon.getTipoUpperCase()))){
    				updateBote(cupon);
    			} else if (cupon.getId() != 0 && 
    					("TRIPLEX".equals(cupon.getTipoUpperCase()) 
    							|| "SUPER ONCE".equals(cupon.getTipoUpperCase()) 
    							|| "SUPER 11".equals(cupon.getTipoUpperCase()))){
    				updateFechaYNumSorteo(cupon);				
    			}
    		}
       	}
    	return nuevos;
    }
    
    public void saveCupon(CuponBean cupon){
    	// Unlike saveCupones there is no type filter. A known ID, or an ID of 0, goes to
    	// updateCombinacion, which rewrites NUMERO and ADIC of the row with that ID.
    	if (cupon.getId() != 0 && !exists(cupon.getId())){
    		insertItem(cupon.getId(), cupon.getTipo(), cupon.getFecha(), cupon.getNumero(), cupon.getSerie(), cupon.getAdic());
		} else {
			updateCombinacion(cupon);
		}
    }
	
	public boolean exists(long idCuponBeanCompare) {
        boolean exist = false;
        Cursor cursorOfTarget = null;
        try {
        	// The ID is concatenated as a quoted literal; a row counts as present when the query
        	// returns at least one row.
        	cursorOfTarget = mDb.rawQuery("SELECT " + TABLE_CUPON_ID
            		+ " FROM " + TABLE_CUPON 
            		+ " WHERE " + TABLE_CUPON_ID + " = '" + idCuponBeanCompare +"'", null);

            if (cursorOfTarget.getPosition() < 0) {
            	cursorOfTarget.moveToFirst();
            } else {
            	cursorOfTarget.moveToPosition(0);
            }        

            exist = cursorOfTarget.getCount() > 0;
        }finally{
        	if (cursorOfTarget != null) {
        		cursorOfTarget.close();
        	} 
        }
        return exist;
    }
	
	 public void updateCombinacion(CuponBean cupon) {
		 // Only NUMERO and ADIC change. Values go through String.valueOf, so a null field is
		 // stored as the text "null" rather than SQL NULL.
		 String sql = "UPDATE " + TABLE_CUPON 
				 + " SET " + TABLE_CUPON_NUMERO + " = ?"
				 + " , " + TABLE_CUPON_ADIC + " = ?"
				 + " WHERE " + TABLE_CUPON_ID + " =" + cupon.getId();
		 mDb.execSQL (sql, new Object[] {String.valueOf(cupon.getNumero()), String.valueOf(cupon.getAdic())});
	 }
	 
	 /**Actualiza solo el campo ADIC del cupon*/
	 public void updateBote(CuponBean cupon) {
		 String sql = "UPDATE " + TABLE_CUPON 
				 + " SET " + TABLE_CUPON_ADIC + " = ?"
				 + " WHERE " + TABLE_CUPON_ID + " =" + cupon.getId();
		 // The ID is concatenated into the WHERE clause while the new value is bound. An ID with
		 // no row updates nothing and raises no error.
		 mDb.execSQL (sql, new Object[] {String.valueOf(cupon.getAdic())});
	 }
	 
	 public void updateFechaYNumSorteo(CuponBean cupon) {
		 //No es necesario cambiar el numero
		 String sql = "UPDATE " + TABLE_CUPON 
				 + " SET " + TABLE_CUPON_FECHA + " = ?"
				 + " WHERE " + TABLE_CUPON_ID + " =" + cupon.getId();
		 // Only FECHA is rewritten; String.valueOf turns a null date into the text "null".
		 mDb.execSQL (sql, new Object[] {String.valueOf(cupon.getFecha())});
	 }
	 
	public int getCountCupones(){
		// COUNT always yields exactly one row, so an empty table gives 0 and not an empty cursor.
		Cursor cursorOfCountCupones = mDb.rawQuery("SELECT COUNT(" + TABLE_CUPON_ID
        		+ ") FROM " + TABLE_CUPON, null);
		int count =0;

       try {
            if (cursorOfCountCupones.getPosition() < 0) {
            	cursorOfCountCupones.moveToFirst();
            } else {
            	cursorOfCountCupones.moveToPosition(0);
            }        

            count = cursorOfCountCupones.getInt(0);
        }finally{
        	if (cursorOfCountCupones != null) {
        		cursorOfCountCupones.close();
        	}
        }
        return count;            
    }

    public String getLastId(){
		// MAX yields one row; on an empty table that value is NULL, so the method returns null
		// rather than throwing.
		Cursor cursorOfLastId = mDb.rawQuery("SELECT MAX(" + TABLE_CUPON_ID
        		+ ") FROM " + TABLE_CUPON, null);
		String id = null;

       try {
            if (cursorOfLastId.getPosition() < 0) {
            	cursorOfLastId.moveToFirst();
            } else {
            	cursorOfLastId.moveToPosition(0);
            }        

            id = cursorOfLastId.getString(0);
        }finally{
        	if (cursorOfLastId != null) {
        		cursorOfLastId.close();
        	} 
        }
        return id;            
    }
    
	public CuponBean getLastCupon() {
		// With an empty table the subquery gives NULL and no row matches, and the bean is returned
		// empty. FECHA is not selected and is left unset.
		Cursor cursorOfLastCupon = mDb.rawQuery("SELECT " 
        		+ TABLE_CUPON_NUMERO+ ", "
        		+ TABLE_CUPON_SERIE + ", "
        		+ TABLE_CUPON_ADIC + ", " 
        		+ TABLE_CUPON_ID + ", "
        		+ TABLE_CUPON_TIPO
        		+ " FROM " + TABLE_CUPON
        		+ " WHERE " + TABLE_CUPON_ID 
                + " = (SELECT MAX(" + TABLE_CUPON_ID + ")"
                + " FROM " + TABLE_CUPON + ")", null);
		
		// The bean is created before the query result is checked, so callers always receive a
		// non-null bean.
		CuponBean cupon = new CuponBean();

       try {
            if (cursorOfLastCupon.getCount() == 0) {
            	return cupon;
            }
            if (cursorOfLastCupon.getPosition() < 0) {
            	cursorOfLastCupon.moveToFirst();
            } else {
            	cursorOfLastCupon.moveToPosition(0);
            }        
            cupon.setId(cursorOfLastCupon.getLong(cursorOfLastCupon.getColumnIndexOrThrow(CuponDatabase.TABLE_CUPON_ID)));
            cupon.setTipo(cursorOfLastCupon.getString(cursorOfLastCupon.getColumnIndexOrThrow(CuponDatabase.TABLE_CUPON_TIPO)));
            // NUMERO and SERIE are assigned directly to the fields, while ID, TIPO and ADIC go
            // through setters.
            cupon.numero = cursorOfLastCupon.getString(cursorOfLastCupon.getColumnIndexOrThrow(CuponDatabase.TABLE_CUPON_NUMERO));
            cupon.serie = cursorOfLastCupon.getString(cursorOfLastCupon.getColumnIndexOrThrow(CuponDatabase.TABLE_CUPON_SERIE));
            cupon.setAdic(cursorOfLastCupon.getString(cursorOfLastCupon.getColumnIndexOrThrow(CuponDatabase.TABLE_CUPON_ADIC)));
        }finally{
        	
        	cursorOfLastCupon.close();
        }
        return cupon;    
	}
    
	 /** El cuponDeseado es el cup&oacute;n de una fecha de Sorteo determinada y del Tipo indicado. Tiene la informaci&oacute;n num&eacute;rica necesaria
	   para saber los aciertos, con los n&uacute;meros obtenidos en el sorteo
	   */
	  public CuponBean getCuponByTipoYFecha(String tipo, String fecha) {
	      // TIPO must match exactly, but FECHA is compared upper-cased on both sides, so "lunes"
	      // matches a stored "LUNES". fecha must not be null because toUpperCase is called on it.
	      // If several rows match, only the first one returned is read.
	      Cursor cursorOfTargetByTipoYFecha = mDb.rawQuery("SELECT " 
	      		+ TABLE_CUPON_NUMERO+ ", " 
	      		+ TABLE_CUPON_SERIE + ", " 
	      		+ TABLE_CUPON_ADIC  
	      		+ " FROM " + TABLE_CUPON
	      		+ " WHERE " + TABLE_CUPON_TIPO + " = ?"
	              + " AND UPPER(" + TABLE_CUPON_FECHA + ") = ? ",
	              new String[] {String.valueOf(tipo), fecha.toUpperCase()});
	      CuponBean cupon = new CuponBean();
	      // The requested type is copied into the result whether or not a row is found.
	      cupon.setTipo(tipo);
	
	      try {
	            if (cursorOfTargetByTipoYFecha.getPosition() < 0) {
	            	cursorOfTargetByTipoYFecha.moveToFirst();
	            } else {
	            	cursorOfTargetByTipoYFecha.moveToPosition(0);
	            }        
	            
	            // At least one row must match; with an empty cursor moveToFirst leaves no current
	            // row, and these reads throw instead of returning an empty bean.
	            cupon.numero = cursorOfTargetByTipoYFecha.getString(cursorOfTargetByTipoYFecha.getColumnIndexOrThrow(CuponDatabase.TABLE_CUPON_NUMERO));
	            cupon.serie = cursorOfTargetByTipoYFecha.getString(cursorOfTargetByTipoYFecha.getColumnIndexOrThrow(CuponDatabase.TABLE_CUPON_SERIE));
	            cupon.setAdic(cursorOfTargetByTipoYFecha.getString(cursorOfTargetByTipoYFecha.getColumnIndexOrThrow(CuponDatabase.TABLE_CUPON_ADIC)));
	        } finally {
	        	cursorOfTargetByTipoYFecha.close();	  
	        }
	        return cupon;    
	  }
	   
	/**
	 * Ties the database name and version to SQLiteOpenHelper, which calls onCreate for a new file
	 * and onUpgrade when DB_VERSION is higher than the stored version.
	 */
	private static class CuponDatabaseInternal extends SQLiteOpenHelper {
	    public CuponDatabaseInternal(Context context) {
	        super(context, CuponDatabase.DB_NAME, null, CuponDatabase.DB_VERSION);
	    }

	    @Override
	    public void onCreate(SQLiteDatabase db) {
	    	// Creates only the coupon table; seedData adds no rows, so a fresh database starts
	    	// empty.
	    	db.execSQL(CuponDatabase.DB_SCHEMA);
	        seedData(db);
	    }
	
	    private void seedData(SQLiteDatabase db) {
	    	//No a&ntilde;ado carga inicial de datos
	    }
	
	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	        // Existing rows are kept. The only change is the DELETE below, which removes Triplex
	        // and Super Once rows whose IDs lie strictly between the two literal bounds. Any
	        // exception it throws is swallowed, so the upgrade still completes.
	        Log.i(CuponDatabase.TAG, "###Upgrading database. Existing contents will be lost. ["
	                + oldVersion + "]->[" + newVersion + "]");
	        try{
	        	// Borra los cupones de Triplex y Super Once en un rango fijo de IDs
	        	String sql = "DELETE FROM " + CuponDatabase.TABLE_CUPON 
	        			+ " WHERE (" + CuponDatabase.TABLE_CUPON_TIPO +" = 'Triplex'"
	        			+ " OR " + CuponDatabase.TABLE_CUPON_TIPO + " = 'Super Once' )"
	        			+ " AND "
	        			+ " " + CuponDatabase.TABLE_CUPON_ID + " > '1714860000000'"
	        			+ " AND "
	        			+ " " + CuponDatabase.TABLE_CUPON_ID + " < '1715119200099' ;";
        		db.execSQL(sql);
	        }
	        catch(Exception e){
	        	
	        }
	    }
	}

	/**Pasar una lista de Juegos excluidos en el formato (item1, item...)
	 * */
	private String argsArrayToString(List<String> tiposJuegos) {
		// Builds a parenthesized, comma-separated list of single-quoted names. For ["Super Once",
		// "Super 11"] it gives ('Super Once','Super 11'), and an empty list gives ().
		StringBuilder resultado = new StringBuilder().append("(");
		int juegos = tiposJuegos.size();
		for (int i = 0; i < juegos; i++){
			resultado.append("'"+tiposJuegos.get(i)+"'" );
			// The comma is left out after the last element, so the list never ends with a trailing
			// separator.
			if (i<(juegos-1))
				resultado.append(",");
		}
		resultado.append(")");
		return resultado.toString();
	}

}
