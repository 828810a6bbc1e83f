/*
 * Defines the local SQLite schema as CREATE TABLE strings and builds it through the platform
 * SQLiteOpenHelper lifecycle. On a fresh database, onCreate runs every statement and seeds the
 * expectativas table from integer-array resources. When the stored version is older, onUpgrade
 * walks version thresholds in ascending order, dropping and recreating tables or adding columns.
 * Both paths use the same string fields, so a change to one string reaches new installs and any
 * upgrade block that recreates that table. The Context kept at construction is what
 * addExpectativas uses to read its resource arrays.
 */
package bbdd;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import evneLio.com.es.R;

public class BDSQLiteHelper extends SQLiteOpenHelper {

	// Sentencia SQL para crear la tabla de Usuario
	private String usuario = "CREATE TABLE usuario (idUsuario INTEGER PRIMARY KEY, " 
	+ "alias TEXT, " 
	+ "pass TEXT, "
	+ "idUltimoAviso INTEGER, "
	+ "nombre TEXT, "
	+ "apellidos TEXT, "
	+ "foto TEXT, "
	+ "perfilVisible INTEGER, "
	+ "mostrarNombre INTEGER, "
	+ "esInvisible INTEGER, "
	+ "esStaff INTEGER, "
	+ "tienePeticionesSilenciadas INTEGER);";
	
	// Sentencia SQL para crear la tabla de Comentarios
	private String comentarios = "CREATE TABLE comentarios (idComentario INTEGER PRIMARY KEY, " 
			+ "idSala INTEGER, "
			+ "fecha INTEGER, "
			+ "usuario TEXT, "
			+ "comentario TEXT, "
			+ "fotoUsuario TEXT, "
			+ "esAnonimo INTEGER, "
			+ "desdeSala INTEGER, "
			+ "fotoComentario TEXT, "
			+ "nombreYapellidos TEXT);";
	
	/**
	 * Keyed on the pair (alias, idUsuario), so each idUsuario holds at most one row per alias.
	 */
	private String usuariosSms="CREATE TABLE usuariosSms (alias TEXT,  "
			+ "idUsuario INTEGER, "
			+ "imagen TEXT, "
			+ "fecha TEXT, "
			+ "mensaje TEXT, "
			+ "idGrupo INTEGER, "
			+ "idUltimoMensaje INTEGER, "
			+ "leido INTEGER, "
			+ "silenciado INTEGER, "
			+ "idUltimoMensajeLeido INTEGER, PRIMARY KEY (alias,  idUsuario));";
	
	//Sentencia SQL para crear la tabla de sms
	private String Sms = "CREATE TABLE sms (idMensaje INTEGER PRIMARY KEY, "
			+ "alias TEXT, "
			+ "fecha TEXT, "
			+ "mensaje TEXT, "
			+ "tipo INTEGER, "
			+ "leido INTEGER, "
			+ "idUsuario INTEGER, "
			+ "idSala INTEGER, "
			+ "nombreSala TEXT);";
	
	//Sentencia SQL para crear la tabla de comentarios borrados
	private String borradoComentarios = "CREATE TABLE borradoComentarios (idBorrado INTEGER, "
			+ "idSala INTEGER, "
			+ "idUsuario INTEGER,  PRIMARY KEY (idSala,  idUsuario));";
	
	/**
	 * The composite key (idUsuario, tipo) allows one row per tipo value for each user.
	 */
	private String cuentas = "CREATE TABLE cuentas (idUsuario INTEGER, " 
			+ "usuario TEXT, "
			+ "token TEXT, "
			+ "secretToken TEXT, "
			+ "tipo INTEGER, "
			+ "activo INTEGER,  "
			+ "usuarioId TEXT, PRIMARY KEY (idUsuario, tipo));";
	
	//semtencia SQL para crear la tabla de perfilPublico
	private String perfilPublico ="CREATE TABLE perfilPublico (idUsuario INTEGER PRIMARY KEY, " 
			+ "usuarioTw TEXT, " 
			+ "textoLibre TEXT, " 
			+ "fNacimiento TEXT, "
			+ "aficiones TEXT, "
			+ "sexo INTEGER, "
			+ "pais INTEGER, "
			+ "EstadoCivil INTEGER, "
			+ "estudios INTEGER, "
			+ "ingresos INTEGER, "
			+ "profesion INTEGER, "
			+ "idiomas TEXT, "
			+ "hijos INTEGER, "
			+ "horoscopo INTEGER, "
			+ "fumador INTEGER, "
			+ "musica TEXT, "
			+ "cine TEXT);";
	
	//semtencia SQL para crear la tabla de perfilProfesional
	private String perfilProfesional ="CREATE TABLE perfilProfesional (idUsuario INTEGER PRIMARY KEY, " 
			+ "usuarioTw TEXT, " 
			+ "textoLibre TEXT, " 
			+ "linkedin TEXT, "
			+ "empresa TEXT, "
			+ "sector TEXT, "
			+ "puestoActual TEXT, "
			+ "estudios TEXT, "
			+ "puestoanterior TEXT, "
			+ "web TEXT, "
			+ "zona TEXT);";
	
	//semtencia SQL para crear la tabla de salas
	private String salas ="CREATE TABLE salas (idUsuario INTEGER, " 
			+ "idSala INTEGER, " 
			+ "idWifi INTEGER, "
			+ "nombreSala TEXT, "
			+ "horaInicio INTEGER, "
			+ "horaFin INTEGER, "
			+ "esDePago INTEGER, "
			+ "longitud INTEGER, "
			+ "latitud INTEGER, "
			+ "descripcion TEXT, "
			+ "fotoSala TEXT, "
			+ "nombreCliente TEXT, "
			+ "estilo INTEGER, "
			+ "numUsuarios INTEGER, "
			+ "estaDisponible INTEGER, "
			+ "distancia INTEGER, "
			+ "esFavorita INTEGER, "
			+ "fecha INTEGER, "
			+ "tiempoMax INTEGER, "
			+ "versionConfig INTEGER, "
			+ "fechaIni INTEGER, "
			+ "fechaFin INTEGER, "
			+ "tipoCodigoQR INTEGER, "
			+ "fotoFondo TEXT, "
			+ "tipoCategoriaDeSala INTEGER, PRIMARY KEY (idSala,  idUsuario));";
	
	//semtencia SQL para crear la tabla de favoritos
	private String favoritos = "CREATE TABLE favoritos (idUsuario INTEGER, " 
			+ "idSala INTEGER, " 
			+ "idWifi INTEGER, "
			+ "nombreSala TEXT, "
			+ "horaInicio INTEGER, "
			+ "horaFin INTEGER, "
			+ "esDePago INTEGER, "
			+ "longitud INTEGER, "
			+ "latitud INTEGER, "
			+ "descripcion TEXT, "
			+ "fotoSala TEXT, "
			+ "nombreCliente TEXT, "
			+ "estilo INTEGER, "
			+ "numUsuarios INTEGER, "
			+ "estaDisponible INTEGER, "
			+ "distancia INTEGER, "
			+ "esFavorita INTEGER, "
			+ "fecha INTEGER, "
			+ "versionConfig INTEGER, "
			+ "tipoCodigoQR INTEGER, "
			+ "fotoFondo TEXT, "
			+ "tipoCategoriaDeSala INTEGER, PRIMARY KEY (idSala,  idUsuario));";
	
	
	/**
	 * Keyed on (idGrupo, idUsuario), so the same idUsuario may appear once under each idGrupo.
	 */
	private String usuariosBloqueados ="CREATE TABLE usuariosBloqueados (idUsuario INTEGER, " 
			+ "idGrupo INTEGER, " 
			+ "nombre TEXT, "
			+ "foto TEXT, PRIMARY KEY (idGrupo,  idUsuario));";
	
	
	/**
	 * Already contains every column that onUpgrade adds by ALTER (descargaZip, tipoFormulario,
	 * mostrarMapa), so a database that recreates this table from the string never needs those
	 * ALTERs.
	 */
	private String configuracionSala ="CREATE TABLE configuracionSala (idSala INTEGER PRIMARY KEY, " 
			+ "tipoConfSala INTEGER, " 
			+ "tienePass INTEGER, "
			+ "permitirFotosGaleria INTEGER, "
			+ "permitirComentarios INTEGER, "
			+ "hashtagTwitter TEXT, "
			+ "paginaFacebook TEXT, "
			+ "likeFacebook TEXT, "
			+ "tieneCondicionesGenerales INTEGER, "
			+ "versionFichero INTEGER, "
			+ "fichero TEXT, "
			+ "versionConfig INTEGER, "
			+ "urlPublica TEXT, "
			+ "urlPrivada TEXT, "
			+ "autenticacionPub INTEGER, "
			+ "autenticacionPriv INTEGER, "
			+ "descargaZip INTEGER, "
			+ "tipoFormulario INTEGER, "
			+ "mostrarMapa INTEGER, "
			+ "permitirAnonimo INTEGER);";
	
	/**
	 * idSala is the only key column, so this table holds one row per sala.
	 */
	private String condicionesSala ="CREATE TABLE condicionesSala (idSala INTEGER PRIMARY KEY, " 
			+ "idCondiciones INTEGER, " 
			+ "texto TEXT, "
			+ "textoCorto TEXT, "
			+ "url TEXT, "
			+ "dejarEntrar INTEGER, "
			+ "estanAceptadas INTEGER);";
	
	/**
	 * One row per (idSala, idUsuario) pair.
	 */
	private String aceptacionCondiciones ="CREATE TABLE aceptacionCondiciones (idUsuario INTEGER, " 
			+ "idSala INTEGER, " 
			+ "aceptadas INTEGER, PRIMARY KEY (idSala,  idUsuario));";
	
	/**
	 * Also keyed on (idSala, idUsuario), one pass value per user and sala.
	 */
	private String passSala ="CREATE TABLE passSala (idUsuario INTEGER, " 
			+ "idSala INTEGER, " 
			+ "pass TEXT, PRIMARY KEY (idSala,  idUsuario));";
	
	/**
	 * Includes tipoStaff, which onUpgrade otherwise adds by ALTER to tables that are kept rather
	 * than rebuilt. The key (idSala, alias) keeps one entry per alias in each sala.
	 */
	private String usuariosSala ="CREATE TABLE usuariosSala (idSala INTEGER, " 
			+ "alias TEXT, "
			+ "foto TEXT, "
			+ "nombre TEXT, "
			+ "empresa TEXT, "
			+ "cargo TEXT, "
			+ "perfilVisible INTEGER, "
			+ "idEntrada INTEGER, "
			+ "fechaEntrada INTEGER, "
			+ "strfechaEntrada TEXT, "
			+ "tiempoEnSeg INTEGER, "
			+ "fechaDispositivo INTEGER, "
			+ "strfechaDispositivo INTEGER, "
			+ "tipoEntradaSala INTEGER, "
			+ "tipoStaff INTEGER, PRIMARY KEY (idSala,  alias));";
	
	private String adminSalas ="CREATE TABLE adminSalas (idUsuario INTEGER, " 
			+ "idSala INTEGER, " 
			+ "idWifi INTEGER, "
			+ "nombreSala TEXT, "
			+ "horaInicio INTEGER, "
			+ "horaFin INTEGER, "
			+ "esDePago INTEGER, "
			+ "longitud INTEGER, "
			+ "latitud INTEGER, "
			+ "descripcion TEXT, "
			+ "fotoSala TEXT, "
			+ "nombreCliente TEXT, "
			+ "estilo INTEGER, "
			+ "numUsuarios INTEGER, "
			+ "estaDisponible INTEGER, "
			+ "distancia INTEGER, "
			+ "esFavorita INTEGER, "
			+ "fecha INTEGER, "
			+ "tiempoMax INTEGER, "
			+ "versionConfig INTEGER, "
			+ "tipoCodigoQR INTEGER, "
			+ "fotoFondo TEXT, "
			+ "tipoCategoriaDeSala INTEGER, PRIMARY KEY (idSala,  idUsuario));";
	
	/**
	 * The table is created under the name agenda, not the field name, and onUpgrade drops it by
	 * that name.
	 */
	private String contactoAgenda ="CREATE TABLE agenda (idUsuario INTEGER, " 
			+ "idSala INTEGER, " 
			+ "alias TEXT, "
			+ "foto TEXT, "
			+ "nombre TEXT, "
			+ "apellidos TEXT, "
			+ "fecha INTEGER, "
			+ "verMasDatos INTEGER, "
			+ "idNivel INTEGER, "
			+ "idGrupo INTEGER, "
			+ "idEspectativas TEXT, "
			+ "idContacto INTEGER, "
			+ "notas TEXT, "
			+ "numTarjetasRecibidas INTEGER, "
			+ "numTarjetasEnviadas INTEGER, PRIMARY KEY (alias,  idUsuario));";
	
	/**
	 * Filled only by addExpectativas. idCategoria is 0, 1 or 2 depending on the source array, and
	 * idElemento is the position within that array.
	 */
	private String expectativas ="CREATE TABLE expectativas (idExpectativa INTEGER PRIMARY KEY, " 
			+ "idCategoria INTEGER, " 
			+ "idElemento INTEGER"
			+ ");";
	
	/**
	 * One idUltimaModificacion value per idUsuario.
	 */
	private String sincronizacionAgenda ="CREATE TABLE sincronizacionAgenda (idUsuario INTEGER PRIMARY KEY, " 
			+ "idUltimaModificacion INTEGER);";
			
	/**
	 * Keyed on (idUsuario, idNotificacion).
	 */
	private String notificaciones ="CREATE TABLE notificaciones (idUsuario INTEGER, " 
			+ "idNotificacion INTEGER, " 
			+ "tipoNotificacion INTEGER, "
			+ "mensaje TEXT, "
			+ "fecha INTEGER, "
			+ "masDatos TEXT, "
			+ "alias TEXT, "
			+ "foto TEXT, "
			+ "nombre TEXT, "
			+ "apellidos TEXT, "
			+ "tipoPerfilVisible INTEGER, "
			+ "idSalaDesde INTEGER, PRIMARY KEY (idUsuario,  idNotificacion));";
	
	private String salasStaff ="CREATE TABLE salasStaff (idUsuario INTEGER, " 
			+ "idSala INTEGER, " 
			+ "nombre TEXT, " 
			+ "fotoSala TEXT, " 
			+ "fotoFondo TEXT, " 
			+ "descripcion TEXT, " 
			+ "longitud INTEGER, " 
			+ "latitud INTEGER, " 
			+ "radio INTEGER, PRIMARY KEY (idUsuario,  idSala));";
	
	/**
	 * idDepartamento alone is the key, while idSala is a plain column, so several rows can share
	 * one sala.
	 */
	private String departamentosSala ="CREATE TABLE departamentosSala (idDepartamento INTEGER PRIMARY KEY, " 
			+ "idSala INTEGER, " 
			+ "nombreDepartamento TEXT, " 
			+ "orden INTEGER);";

	private String checkinHotel ="CREATE TABLE checkinHotel (idUsuario INTEGER, " 
			+ "idSala INTEGER, " 
			+ "nombre TEXT, " 
			+ "apellidos TEXT, " 
			+ "numHabitacion INTEGER, " 
			+ "fechaEntrada INTEGER,  PRIMARY KEY (idUsuario,  idSala));";
	
	/**
	 * Four-column key, so the same uuid with a different mayor or minor value yields a separate
	 * row.
	 */
	private String beaconCache ="CREATE TABLE beaconCache (idUsuario INTEGER, " 
			+ "uuid TEXT, " 
			+ "mayor INTEGER, " 
			+ "minor INTEGER, " 
			+ "idSala INTEGER, " 
			+ "fecha INTEGER, PRIMARY KEY (idUsuario, uuid,  mayor, minor));";
	
	/**
	 * Used only to reach resources in addExpectativas; a null Context would fail there during
	 * onCreate or the version-9 upgrade step.
	 */
	private Context context;
	
	/**
	 * The version passed to the base helper is compared with the one stored in the database file
	 * to decide whether onCreate or onUpgrade runs.
	 */
	public BDSQLiteHelper(Context contexto, String nombre, SQLiteDatabase.CursorFactory factory, int version) {
		super(contexto, nombre, factory, version);
		context=contexto;
	}

	/**
	 * Runs only when the database has no schema yet. The statements execute in sequence on db, and
	 * an exception from any execSQL leaves onCreate.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		//Se ejecuta la sentencia SQL de creación de la tabla
		db.execSQL(usuario);
	
		db.execSQL(comentarios);
		
		db.execSQL(cuentas);
		
		db.execSQL(usuariosSms);
		
		db.execSQL(Sms);
		
		db.execSQL(borradoComentarios);
		
		db.execSQL(perfilPublico);
		
		db.execSQL(perfilProfesional);
		
		db.execSQL(salas);
		
		db.execSQL(favoritos);
		
		db.execSQL(usuariosBloqueados);
		
		db.execSQL(configuracionSala);
		
		db.execSQL(condicionesSala);
		
		db.execSQL(aceptacionCondiciones);
		
		db.execSQL(passSala);
		
		db.execSQL(usuariosSala);
		
		db.execSQL(adminSalas);
		
		db.execSQL(contactoAgenda);
		
		db.execSQL(expectativas);
		// Seeding must follow the CREATE of expectativas because its inserts target that table.
		// Insert failures are caught inside addExpectativas and do not abort creation.
		addExpectativas(db);
		
		db.execSQL(sincronizacionAgenda);
		
		db.execSQL(notificaciones);
		
		db.execSQL(salasStaff);
		
		db.execSQL(departamentosSala);
		
		db.execSQL(checkinHotel);
		
		db.execSQL(beaconCache);
	}

	/**
	 * Each block tests versionAnterior alone, so every block whose threshold is above the old
	 * version runs, in ascending order, and versionNueva is never read. For example, from version
	 * 16 the blocks for 17 through 22 all run. A drop-and-recreate discards the table's rows,
	 * while ALTER ADD COLUMN keeps the rows and fills in the default.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int versionAnterior, int versionNueva) {
		// Se elimina la versión anterior de la tabla

		if(versionAnterior<9)
		{
			// agenda and expectativas are rebuilt together from the current strings, and
			// expectativas is reseeded right after.
			db.execSQL("DROP TABLE IF EXISTS agenda");
			db.execSQL("DROP TABLE IF EXISTS expectativas");
			db.execSQL(contactoAgenda);
			db.execSQL(expectativas);	
			addExpectativas(db);	
		}
		if(versionAnterior<10)
		{
			db.execSQL("DROP TABLE IF EXISTS sincronizacionAgenda");	
			db.execSQL(sincronizacionAgenda);	
		}
		if(versionAnterior<11)
		{
			db.execSQL("DROP TABLE IF EXISTS notificaciones");	
			db.execSQL(notificaciones);	
		}

		if(versionAnterior<13)
		{
			db.execSQL("DROP TABLE IF EXISTS configuracionSala");	
			db.execSQL(configuracionSala);	
		}
		if(versionAnterior<14)
		{
			db.execSQL("DROP TABLE IF EXISTS salas");	
			db.execSQL(salas);	
		}
		
		if(versionAnterior<15)
		{
			db.execSQL("DROP TABLE IF EXISTS usuariosSala");	
			db.execSQL(usuariosSala);	
		}
		
		if(versionAnterior<16)
		{
			db.execSQL("DROP TABLE IF EXISTS favoritos");	
			db.execSQL(favoritos);	

			// salas was already rebuilt in the 14 block, so an old version below 14 builds it
			// twice and ends with the same empty table.
			db.execSQL("DROP TABLE IF EXISTS salas");	
			db.execSQL(salas);	
			
			db.execSQL("DROP TABLE IF EXISTS adminSalas");	
			db.execSQL(adminSalas);	
		}
		if(versionAnterior<17)
		{
			db.execSQL("DROP TABLE IF EXISTS cuentas");	
			db.execSQL(cuentas);	
			// usuario is never recreated during upgrade, so columns added after it was first
			// created come in by ALTER, with 0 as the value for existing rows.
			db.execSQL("ALTER TABLE usuario ADD COLUMN esInvisible INTEGER DEFAULT 0");
		}
		if(versionAnterior<18)
		{
			// The guard skips the ALTER when the old version is below 13, because the 13 block has
			// just recreated configuracionSala from the current string, which already has
			// descargaZip, and adding it again would fail as a duplicate column. For example, from
			// 12 the ALTER is skipped, and from 16 it runs.
			if(versionAnterior>=13)
				db.execSQL("ALTER TABLE configuracionSala ADD COLUMN descargaZip INTEGER DEFAULT 0");
		}
		if(versionAnterior<19)
		{
			db.execSQL("DROP TABLE IF EXISTS salasStaff");	
			db.execSQL(salasStaff);	
			
			db.execSQL("ALTER TABLE usuario ADD COLUMN esStaff INTEGER DEFAULT 0");
			if(versionAnterior>=13)
				db.execSQL("ALTER TABLE configuracionSala ADD COLUMN tipoFormulario INTEGER DEFAULT 0");
			
			// The same reasoning applies with threshold 15. Below it, usuariosSala was just
			// recreated in the 15 block and already holds tipoStaff.
			if(versionAnterior>=15)
				db.execSQL("ALTER TABLE usuariosSala ADD COLUMN tipoStaff INTEGER DEFAULT 0");
			
			db.execSQL("DROP TABLE IF EXISTS departamentosSala");	
			db.execSQL(departamentosSala);	
			if(versionAnterior>=13)
				db.execSQL("ALTER TABLE configuracionSala ADD COLUMN mostrarMapa INTEGER DEFAULT 1");
			
			db.execSQL("DROP TABLE IF EXISTS checkinHotel");	
			db.execSQL(checkinHotel);	
			
			db.execSQL("ALTER TABLE usuario ADD COLUMN tienePeticionesSilenciadas INTEGER DEFAULT 0");
		}
		if(versionAnterior<20)
		{
			// departamentosSala was also recreated in the 19 block, so old versions below 19
			// rebuild it twice, and version 19 rebuilds it once here.
			db.execSQL("DROP TABLE IF EXISTS departamentosSala");	
			db.execSQL(departamentosSala);			
		}
			
		if(versionAnterior<21)
		{
			// Any old version below 21 ends with configuracionSala rebuilt from the full current
			// definition. The columns added by the 18 and 19 ALTERs are dropped along with the
			// rows.
			db.execSQL("DROP TABLE IF EXISTS configuracionSala");	
			db.execSQL(configuracionSala);			
			
		}
		
		if(versionAnterior<22)
		{
			db.execSQL("DROP TABLE IF EXISTS beaconCache");	
			db.execSQL(beaconCache);			
			
		}
	}
	
	/**
	 * Seeds expectativas from three integer-array resources, using idCategoria 0, 1 and 2, and
	 * idElemento as the element's index in its array. For example, a first array of {5, 7} yields
	 * rows (5,0,0) and (7,0,1). INSERT OR REPLACE means an idExpectativa that appears twice
	 * overwrites the earlier row, so the later category and index win. With a null bd, the arrays
	 * are still read but nothing is written.
	 */
	public void addExpectativas(SQLiteDatabase bd)
	{
		int ids[] = context.getResources().getIntArray(R.array.expectativasIDS_trabajo);
		String query;
		//Expectativas de trabajo
		for(int i=0; i<ids.length; i++)
		{
			query="INSERT OR REPLACE INTO expectativas (idExpectativa, "
					+ "idCategoria, "
					+ "idElemento) VALUES ("
					+ids[i] +",0," + i + ")";
			if(bd!=null)
			{
				// Each insert is attempted on its own. An exception is printed and the loop moves
				// to the next id, so one failed row leaves the others in place.
				try {
					bd.execSQL(query);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			
			}
		}
		
		//expectativas de ocio
		ids = context.getResources().getIntArray(R.array.expectativasIDS_ocio);
		// The second pass writes idCategoria 1, with idElemento restarting at 0.
		for(int i=0; i<ids.length; i++)
		{
			query="INSERT OR REPLACE INTO expectativas (idExpectativa, "
					+ "idCategoria, "
					+ "idElemento) VALUES ("
					+ids[i] +",1," + i + ")";
			if(bd!=null)
			{
				try {
					bd.execSQL(query);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		
		//expectativas de deportes
		ids = context.getResources().getIntArray(R.array.expectativasIDS_deportes);
		// The third pass writes idCategoria 2. Values are concatenated integers, so the statement
		// contains no quoted text.
		for(int i=0; i<ids.length; i++)
		{
			query="INSERT OR REPLACE INTO expectativas (idExpectativa, "
					+ "idCategoria, "
					+ "idElemento) VALUES ("
					+ids[i] +",2," + i + ")";
			if(bd!=null)
			{
				try {
					bd.execSQL(query);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
}
