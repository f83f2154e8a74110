/*
 * Stores and reads per-site service entries in the dotazioneServizioClienteSito table of the local
 * SQLite database, with the appointment start and end kept as epoch milliseconds. Writes go
 * through one precompiled 27-slot insert statement. Every read path builds beans through
 * populateBean, which expects the cursor columns in TABLE_COLUMS order. The Context constructor
 * also creates the settore and sistema helpers that let populateBean attach those related objects;
 * the SQLiteDatabase constructor leaves them unset.
 */
package it.codebase.byron.mobile.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import it.codebase.byron.mobile.entity.DotazioneServizioClienteSito;
import it.codebase.byron.mobile.util.OrdinaServizi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class DbDotazioneServiziClienteSito
{
	public static final String TABLE_NAME = "dotazioneServizioClienteSito";

	/**
	 * Positions here are the cursor indexes populateBean reads. One entry holds several
	 * comma-separated names, which still works because query joins all entries with commas. The
	 * result is 27 columns, id at 0 through straordinarioForMobile at 26, matching the 27
	 * placeholders of INSERT.
	 */
	private static String[] TABLE_COLUMS={"id", "servizioId","dataAppuntamento", "sitoId", "svolto","servizioIdLibero","createMobile","dip_id","peso","orario","nota","stato","settoreId","sistemaId,dip_id2,dip_id3,visita_id,prezzo,operatoriSquadraTemporanea,dataAppuntamentoFine,istruzioni","venditaExtInt","codiceSbloccoStraordinario","noteIncasso","cadenza","minuti","straordinarioForMobile"};
	/**
	 * Compiled once per instance and reused by every insert call, which clears its bindings before
	 * each use.
	 */
	private SQLiteStatement insertStmt;
	/**
	 * Values are positional; the slot numbers bound in insert follow the TABLE_COLUMS order.
	 */
	private static final String INSERT = "insert into dotazioneServizioClienteSito values (?, ?, ?, ?, ?, ?, ?, ?, ?, ? , ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	private Context context;
	private SQLiteDatabase db;

	private DbSistema dbSistema;
	private DbSettori dbSettori;


	public SQLiteDatabase getDb() {
		return db;
	}

	/**
	 * Builds the settore and sistema helpers that populateBean uses to attach related objects.
	 */
	public DbDotazioneServiziClienteSito(Context context)
	{
		this.db=OpenHelper.getOpenHelper(context).getWritableDatabase();
		this.dbSettori=new DbSettori(context);
		this.dbSistema=new DbSistema(context);
		this.context = context;
		this.insertStmt = this.db.compileStatement(INSERT);
	}

	/**
	 * Reuses a given database handle; dbSettori and dbSistema stay null here, so populateBean
	 * cannot attach the related sector or system.
	 */
	public DbDotazioneServiziClienteSito(SQLiteDatabase db)
	{
		this.db = db;
		this.insertStmt = this.db.compileStatement(INSERT);
	}

	/**
	 * Same as the full insert, with createMobile fixed to false.
	 */
	public long insert(Long id, Long servizioId,Date dataAppuntamento, Long sitoId, Boolean svolto,Long servizioIdLibero,Long dip_id,
					   Long peso,String orario,String nota,String stato,Long settoreId,Long sistemaId,Long dip_id2,Long dip_id3,
					   Long visita_id,Double prezzo,String operatoriSquadraTemporanea,Date dataAppuntamentoFine,String istruzioni,
					   Boolean venditaExtInt,String codiceSbloccoStraordinario,String  noteIncasso, String cadenza,Long minuti, Long straordinarioForMobile)
	{
		return insert(id, servizioId,dataAppuntamento, sitoId, svolto,servizioIdLibero,
				dip_id,false,peso,orario,nota,stato,settoreId,sistemaId,dip_id2,dip_id3,visita_id,prezzo,
				operatoriSquadraTemporanea,dataAppuntamentoFine, istruzioni,venditaExtInt,codiceSbloccoStraordinario,noteIncasso,cadenza,minuti,straordinarioForMobile);
	}

	/**
	 * Returns the row id from executeInsert. servizioId, dataAppuntamento, sitoId, svolto and
	 * createMobile are unboxed or dereferenced, so a null for any of them throws
	 * NullPointerException.
	 */
	public long insert(Long id,Long servizioId,Date dataAppuntamento, Long sitoId, Boolean svolto,Long servizioIdLibero,
					   Long dip_id,Boolean createMobile,Long peso,String orario,String nota,String stato,Long settoreId,Long sistemaId,Long dip_id2,Long dip_id3,Long visita_id,Double prezzo,String operatoriSquadraTemporanea,Date dataAppuntamentoFine,String istruzioni,Boolean venditaExtInt,String codiceSbloccoStraordinario,String  noteIncasso,String cadenza,Long minuti, Long straordinarioForMobile)
	{
			Log.e("DEBUG","ENTRO INSERT CAZZO");
			// The statement is reused, and slots 1, 6 and 8 are bound only when their values are
			// present. Without clearing, those slots would keep the previous call's values instead
			// of becoming NULL.
			this.insertStmt.clearBindings();
			// An id of null or 0 leaves slot 1 NULL, so the database supplies the key if that
			// column is an integer primary key.
			if(id!=null && id!=0)
			{
				this.insertStmt.bindLong(1, id);
			}
			this.insertStmt.bindLong(2, servizioId);

		// Stored as epoch milliseconds, the same numbers that selectByDalAl and the range filters
		// compare against.
		this.insertStmt.bindLong(3, dataAppuntamento.getTime());
			this.insertStmt.bindLong(4, sitoId);
			this.insertStmt.bindLong(5, svolto?1:0);
			if(servizioIdLibero!=null)
			{
				this.insertStmt.bindLong(6, servizioIdLibero);
			}
			this.insertStmt.bindLong(7, createMobile?1:0);
			if(dip_id!=null)
				this.insertStmt.bindLong(8, dip_id);

			if(peso!=null)
			{
				this.insertStmt.bindLong(9, peso);
			}
			else
			{
				this.insertStmt.bindNull(9);
			}
			if(orario!=null)
			{
				this.insertStmt.bindString(10, orario);
			}
			else
			{
				this.insertStmt.bindNull(10);
			}
			if(nota!=null)
			{
				this.insertStmt.bindString(11, nota);
			}
			else
			{
				this.insertStmt.bindNull(11);
			}
			if(stato!=null)
			{
				this.insertStmt.bindString(12, stato);
			}
			else
			{
				this.insertStmt.bindNull(12);
			}
			if(settoreId!=null)
			{
				this.insertStmt.bindLong(13, settoreId);
			}
			else
			{
				this.insertStmt.bindNull(13);
			}
			if(sistemaId!=null)
			{
				this.insertStmt.bindLong(14, sistemaId);
			}
			else
			{
				this.insertStmt.bindNull(14);
			}
			if(dip_id2!=null)
			{
				this.insertStmt.bindLong(15, dip_id2);
			}
			else
			{
				this.insertStmt.bindNull(15);
			}
			if(dip_id3!=null)
			{
				this.insertStmt.bindLong(16, dip_id3);
			}
			else
			{
				this.insertStmt.bindNull(16);
			}
			if(visita_id!=null)
			{
				this.insertStmt.bindLong(17, visita_id);
			}
			else
			{
				this.insertStmt.bindNull(17);
			}
			if(prezzo!=null)
			{
				this.insertStmt.bindDouble(18, prezzo);
			}
			else
			{
				this.insertStmt.bindNull(18);
			}
			if(operatoriSquadraTemporanea!=null)
			{
				this.insertStmt.bindString(19, operatoriSquadraTemporanea);
			}
			else
			{
				this.insertStmt.bindNull(19);
			}
			if(dataAppuntamentoFine!=null)
			{
				this.insertStmt.bindLong(20, dataAppuntamentoFine.getTime());
			}
			else
			{
				this.insertStmt.bindNull(20);
			}
			if(istruzioni!=null)
			{
				this.insertStmt.bindString(21, istruzioni);
			}
			else
			{
				this.insertStmt.bindNull(21);
			}
			// Only true is written, as 1; false and null both store NULL, which populateBean reads
			// back as 0 and maps to venditaExt false.
			if(venditaExtInt!=null && venditaExtInt==true)
			{
				this.insertStmt.bindLong(22, 1);
			}
			else
			{
				this.insertStmt.bindNull(22);
			}
			if(codiceSbloccoStraordinario!=null)
			{
				this.insertStmt.bindString(23, codiceSbloccoStraordinario);
			}
			else
			{
				this.insertStmt.bindNull(23);
			}
			if(noteIncasso!=null)
			{
				this.insertStmt.bindString(24, noteIncasso);
			}
			else
			{
				this.insertStmt.bindNull(24);
			}
			if(cadenza!=null)
			{
				this.insertStmt.bindString(25, cadenza);
			}
			else
			{
				this.insertStmt.bindNull(25);
			}
			if(minuti!=null)
			{
				this.insertStmt.bindLong(26, minuti);
			}
			else
			{
				this.insertStmt.bindNull(26);
			}
			if(straordinarioForMobile!=null)
			{
				this.insertStmt.bindLong(27, straordinarioForMobile);
			}
			else
			{
				this.insertStmt.bindNull(27);
			}
			long res=this.insertStmt.executeInsert();

			Log.e("INSERMTT",res+"");
			return res;
	}
	/**
	 * Moves the row with id idStrod to the next id after the largest one below 10000. For example,
	 * with a largest such id of 57 the row becomes 58. On an empty table MAX gives NULL, getLong
	 * reads 0 and the new id is 1. Returns the new id.
	 */
	public long aggiornaIdServizioStraordinarioMobile(long idStrod)
	{
		Cursor c=db.query(TABLE_NAME,new String[]{"MAX(id)"},"id<10000",null,null,null,null);
		long idLong=1;
		if(c.moveToFirst())
			idLong=idLong+c.getLong(0);
		c.close();

		db.execSQL("UPDATE "+TABLE_NAME+" set id="+idLong+" where id="+idStrod);
		return idLong;
	}
	public void deleteAll()
	{
		this.db.delete(TABLE_NAME, null, null);
	}

	public DotazioneServizioClienteSito selectById(Long idDs)
	{
		// idDs is spliced into the where text, so a null argument yields id=null, which matches
		// nothing.
		Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, "id=" + idDs, null, null, null, null);
		DotazioneServizioClienteSito rs = new DotazioneServizioClienteSito();

		if (cursor.moveToFirst())
			rs=populateBean(cursor);

		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}
		// When no row matched, populateBean never ran and the fresh bean's id was never set; that
		// case returns null instead of an empty bean.
		if (rs.getId() == null)
			return null;
		else
			return rs;
	}
	public LinkedList<DotazioneServizioClienteSito> selectByVisitaId(Long idVisita)
	{
		LinkedList<DotazioneServizioClienteSito> rs=new LinkedList<DotazioneServizioClienteSito>();
		// Ordered by appointment date only, with no in-memory re-sort afterwards.
		Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, "visita_id=" + idVisita, null, null, null, "dataappuntamento");
		if (cursor.moveToFirst())
		{
			do
			{
				DotazioneServizioClienteSito d = populateBean(cursor);
				rs.add(d);
			}
			while(cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}
		return rs;
	}

	public LinkedList<DotazioneServizioClienteSito> selectAll()
	{
			LinkedList<DotazioneServizioClienteSito> rs=new LinkedList<DotazioneServizioClienteSito>();
			Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, null, null, null, null, null);
			if (cursor.moveToFirst())
			{
				do
				{
					DotazioneServizioClienteSito d = populateBean(cursor);
					rs.add(d);
				}
				while(cursor.moveToNext());
			}
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
			return rs;
	}
	/**
	 * The query must select the TABLE_COLUMS columns in that order, because populateBean reads by
	 * position.
	 */
	public LinkedList<DotazioneServizioClienteSito> selectByQuery(String query)
	{
		LinkedList<DotazioneServizioClienteSito> rs=new LinkedList<DotazioneServizioClienteSito>();
		Cursor cursor = this.db.rawQuery(query, null);
		if (cursor.moveToFirst())
		{
			do
			{
				DotazioneServizioClienteSito d = populateBean(cursor);
				rs.add(d);
			}
			while(cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}
		return rs;
	}

	public LinkedList<Long> selectAllId()
	{
			LinkedList<Long> rs=new LinkedList<Long>();
			Cursor cursor = this.db.query(TABLE_NAME, new String[]{"id"},null,null,null, null, null);
			if (cursor.moveToFirst())
			{
				do
				{
					Long id = cursor.getLong(0);
					rs.add(id);
				}
				while(cursor.moveToNext());
			}
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
			return rs;
	}


	/**
	 * With filtroDal set, rows fall in the inclusive range filtroDal to filtroAl, and idSito
	 * narrows them only when non-null. Without filtroDal the range is ignored and only sitoId
	 * filters. filtroAl is spliced as text, so it is needed whenever filtroDal is given.
	 */
	public LinkedList<DotazioneServizioClienteSito> selectBySitoId(Long idSito,Long filtroDal,Long filtroAl)
	{
		LinkedList<DotazioneServizioClienteSito> rs=new LinkedList<DotazioneServizioClienteSito>();
		Cursor cursor=null;
		if (filtroDal!=null)
		{
			cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, (idSito!=null?"sitoId="+idSito+ " and ":"")+" (dataappuntamento >= "+filtroDal+" and dataappuntamento <= "+filtroAl+")",null,null, null, "dataappuntamento");
		}
		else
		{
			cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, "sitoId="+idSito,null,null, null, "dataappuntamento");
		}

		if (cursor.moveToFirst())
		{
			do
			{
				DotazioneServizioClienteSito d = populateBean(cursor);
				rs.add(d);
			}
			while(cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}
		// The SQL order by appointment date is then replaced by the OrdinaServizi comparator.
		// Collections.sort is stable, so rows it ranks equal keep their date order.
		Collections.sort(rs,new OrdinaServizi());
		return rs;
	}
	/**
	 * Finds rows whose site or client matches textToSearch as a case-insensitive substring in any
	 * of five text columns. Each matching id is then reloaded with selectById. textToSearch must
	 * be non-null, since it is lower-cased first.
	 */
	public LinkedList<DotazioneServizioClienteSito> selectBySitoIdNewWithName(Long idSito,Long filtroDal,String textToSearch)
	{
		LinkedList<DotazioneServizioClienteSito> rs=new LinkedList<DotazioneServizioClienteSito>();
		Cursor cursor=null;
		// For example, a search of Roma becomes %roma%, compared against lower-cased columns.
		String like="%"+textToSearch.toLowerCase()+"%";
		// distinct keeps one entry per row even when several site or client columns match.
		String query="SELECT distinct d.id FROM "+TABLE_NAME+" d INNER JOIN siti s ON d.sitoId=s.id " +
				"INNER JOIN clienti c on c.id=s.clienteId " +
				"WHERE  (lower(s.sitoTerritorialeStr) like ? " +
				"or lower(c.ragione_sociale) like ? " +
				"or lower(c.citta) like ? " +
				"or lower(s.descrizione) like ? or lower(s.citta) " +
				"like ?) " +
				"and ((d.dataAppuntamento >= ? and d.dataAppuntamento <=?))";

		Log.e("DEBUG",query);
		String[] args={like,like,like,like,like,String.valueOf(idSito),String.valueOf(filtroDal)};
        Log.e("DEBUG",idSito+" "+filtroDal);
		cursor = db.rawQuery(query, args);
		if (cursor.moveToFirst())
		{
			do
			{
				// Each id costs a separate query and a full populateBean, including the sector and
				// system lookups.
				DotazioneServizioClienteSito d = selectById(Long.valueOf(cursor.getLong(0)));
				rs.add(d);
			}
			while(cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}
		Collections.sort(rs,new OrdinaServizi());
		return rs;
	}
	/**
	 * Same filtering and sorting as selectBySitoId.
	 */
	public LinkedList<DotazioneServizioClienteSito> selectBySitoIdNew(Long idSito,Long filtroDal,Long filtroAl)
	{
		LinkedList<DotazioneServizioClienteSito> rs=new LinkedList<DotazioneServizioClienteSito>();
		Cursor cursor=null;
		if (filtroDal!=null)
		{
			cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, (idSito!=null?"sitoId="+idSito+ " and ":"")+" (dataappuntamento >= "+filtroDal+" and dataappuntamento <= "+filtroAl+")",null,null, null, "dataappuntamento");
			
		}
		else
		{
			cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, "sitoId="+idSito,null,null, null, "dataappuntamento");
		}

		if (cursor.moveToFirst())
		{
			do
			{
				DotazioneServizioClienteSito d = populateBean(cursor);
				rs.add(d);
			}
			while(cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}
		Collections.sort(rs,new OrdinaServizi());
		return rs;
	}


	/**
	 * Reads by position in TABLE_COLUMS order. Android's getLong and getDouble return 0 for NULL,
	 * so absent numeric fields come back as 0 rather than null.
	 */
	private DotazioneServizioClienteSito populateBean(Cursor cursor)
	{
		DotazioneServizioClienteSito d=new DotazioneServizioClienteSito();
		d.setId(cursor.getLong(0));
		d.setServizioId(cursor.getLong(1));
		d.setDataAppuntamento(new Date(cursor.getLong(2)));
		// Done only when stored exactly as 1; createMobile below counts any positive value.
		d.setSvolto(cursor.getLong(4)==1);
		d.setServizioIdLibero(cursor.getLong(5));
		d.setCreateMobile(cursor.getInt(6)>0);
		d.setSitoId(cursor.getLong(3));
		d.setDip_id(cursor.getLong(7));
		d.setPeso(cursor.getLong(8));
		d.setOrario(cursor.getString(9));
		d.setNota(cursor.getString(10));
		d.setStato(cursor.getString(11));
		d.setSettoreId(cursor.getLong(12));
		d.setSistemaId(cursor.getLong(13));
		d.setDip_id2(cursor.getLong(14));
		d.setDip_id3(cursor.getLong(15));
		d.setVisita_id(cursor.getLong(16));
		d.setPrezzo(cursor.getDouble(17));
		d.setOperatoriSquadraTemporanea(cursor.getString(18));

		// A stored NULL or 0 end date leaves dataAppuntamentoFine unset.
		if(cursor.getLong(19)!=0)
		{
			d.setDataAppuntamentoFine(new Date(cursor.getLong(19)));
		}
		// Sector and system come from helpers that only the Context constructor creates. Any
		// exception here is printed, and the row is still returned without them.
		try
		{
			// A sector id of 0, which is also what a NULL reads as, skips the lookup.
			if(d.getSettoreId()!=null && d.getSettoreId()!=0)
				d.setSettore(dbSettori.selectById(d.getSettoreId()));
			if(d.getSistemaId()!=null && dbSistema!=null)
				d.setSistema(dbSistema.selectById(d.getSistemaId()));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		d.setIstruzioni(cursor.getString(20));
		d.setVenditaExtInt(cursor.getLong(21));
		if(d.getVenditaExtInt()!=null && d.getVenditaExtInt()==1)
			d.setVenditaExt(true);
		else
			d.setVenditaExt(false);
		d.setCodiceSbloccoStraordinario(cursor.getString(22));
		d.setNoteIncasso(cursor.getString(23));
		d.setCadenzaForMobile(cursor.getString(24));
		d.setMinuti(cursor.getLong(25));
		d.setStraordinarioForMobile(cursor.getLong(26));
		return d;


	}

	public void deleteById(Long idDs)
	{
		this.db.delete(TABLE_NAME,"id="+idDs,null);
	}
	public void deleteBySitoId(Long idSito)
	{
		this.db.delete(TABLE_NAME,"sitoId="+idSito,null);
	}
	/**
	 * s is spliced verbatim after "not in", so it must be a parenthesised id list such as (12,15).
	 * Those ids survive and the rest of the site's rows are deleted. A null or blank s deletes
	 * every row of the site.
	 */
	public void deleteBySitoId(Long idSito, String s)
	{
		if(s==null || s.trim().length()==0)
		{
			deleteBySitoId(idSito);
		}
		else
		{
			this.db.delete(TABLE_NAME,"sitoId="+idSito+" and id not in "+s,null);
		}

	}
	/**
	 * Only ids above 10000 are removed, so rows numbered below that, such as those renumbered by
	 * aggiornaIdServizioStraordinarioMobile, remain.
	 */
	public void deleteBySitoIdFromServer(Long idSito)
	{
		this.db.delete(TABLE_NAME,"id > 10000 and sitoId="+idSito,null);
	}

	public void segnaSvolto(Long id)
	{
    	// Writes 1, the value populateBean reads as svolto true.
    	this.db.execSQL("UPDATE "+TABLE_NAME+ " set svolto="+1+" where id="+id);
    	Log.e("RESMTT","UPDATE "+TABLE_NAME+ " set svolto="+1+" where id="+id);
	}
	public void updateVisita(Long id, Long idVisita)
	{
    	this.db.execSQL("UPDATE "+TABLE_NAME+ " set visita_id="+idVisita+" where id="+id);
    	Log.e("RESMTT","UPDATE "+TABLE_NAME+ " set visita_id="+idVisita+" where id="+id);
	}
	public void updateCodStrad(String cod, Long id)
	{
		// cod is bound as a parameter and stored as given, while id is spliced into the text.
		this.db.execSQL("UPDATE "+TABLE_NAME+ " set codiceSbloccoStraordinario=? where id="+id, new Object[]{cod});
	}

	/**
	 * Deletes rows whose appointment time lies between dal and al inclusive. Any ids listed in s
	 * survive, given in the same parenthesised form as deleteBySitoId.
	 */
	public void deleteDalAl(String s, Long dal,Long al)
	{
		String clausola=" dataAppuntamento >= ? and dataAppuntamento <= ? ";
		if(s!=null && s.trim().length()>0)
		{
			clausola=" dataAppuntamento >= ? and dataAppuntamento <= ? "+" and id not in "+s;
		}
		Log.e("DEBUG",clausola);
		this.db.delete(TABLE_NAME,clausola,new String[]{dal+"",al+""});
	}
	public List<DotazioneServizioClienteSito> selectByDalAl(Date dal,Date al)
	{
		List<DotazioneServizioClienteSito> rs=new  ArrayList<DotazioneServizioClienteSito>();
	  	// Both ends are inclusive and compared as epoch milliseconds; dal and al must be non-null,
	  	// since getTime is called on them.
	  	Cursor cursor=this.db.query(TABLE_NAME,TABLE_COLUMS,"dataAppuntamento>="+dal.getTime()+" and dataAppuntamento<="+al.getTime(),null,null,null,"dataappuntamento");
			if(cursor.moveToFirst())
			{
		      	do
		      	{
		      		DotazioneServizioClienteSito d=populateBean(cursor);
			        rs.add(d);
	            }
	            while(cursor.moveToNext());
	  		}

		if (cursor!=null && !cursor.isClosed())
		{
			cursor.close();
		}
		return rs;
	}


}
