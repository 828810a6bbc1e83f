package bbdd;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import elbeTia.Comentario;
import elbeTia.CondicionesDeSala;
import elbeTia.ConfiguracionDeSala;
import elbeTia.ContactoAgenda;
import elbeTia.CuentaSocial;
import elbeTia.DatosCheckin;
import elbeTia.DatosUsuarioEnSala;
import elbeTia.Departamento;
import elbeTia.Enumerados;
import elbeTia.Expectativa;
import elbeTia.GrupoBloqueado;
import elbeTia.GrupoUsuarios;
import elbeTia.IBeacon;
import elbeTia.MensajeDeGrupo;
import elbeTia.Notificacion;
import elbeTia.Perfil;
import elbeTia.PerfilProfesional;
import elbeTia.RegionSalaStaff;
import elbeTia.SalaRadio;
import elbeTia.Sms;
import elbeTia.Usuario;
import elbeTia.UsuarioApp;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Date;

import selriVik.Conversiones;
import selriVik.SrvPdaDatosSala;

/**
 * Has no schema code of its own: tables and version come from BDSQLiteHelper with
 * ApplicationState.VERSION_BBDD, and this class only issues statements against the handle that
 * helper returns.
 */
public class Bbdd {
    /**
     * Null until abrir() succeeds; nearly every method tests it and quietly skips the database
     * work when it is null, so a forgotten abrir() shows up as empty reads and writes that report
     * success.
     */
    private SQLiteDatabase bd;
    /**
     * Database file name handed to BDSQLiteHelper; changing it makes the app open a different, new
     * file and lose sight of the existing data.
     */
    private String nombreBD = "BDSpotlinker";
    /**
     * Context kept from the constructor and used by the no-argument abrir(); it is public, so
     * other code can swap it before opening.
     */
    public Context activity;

    /**
     * Only stores the Activity as the Context; no database is opened until abrir() is called.
     */
    public Bbdd(Activity actividad) {
        activity = actividad;
    }

    /**
     * Same as the Activity constructor but for any Context, such as a service; the database still
     * stays closed until abrir().
     */
    public Bbdd(Context contexto){
        activity = contexto;
    }

    /**
     * Opens the database with the given Context instead of the stored one; a second call while bd
     * is already open does nothing, so calling it defensively before each batch is harmless.
     */
    public void abrir(Context contexto) {
        try {
            // Reopens when bd was never set or a previous cerrar() closed it; the bd != null part
            // is redundant given the short-circuit, but keeps both cases readable.
            if (bd == null || (bd != null && !bd.isOpen())) {
                BDSQLiteHelper bbdd = new BDSQLiteHelper(contexto, nombreBD, null, ApplicationState.VERSION_BBDD);
                bd = bbdd.getWritableDatabase();
                Log.v("SPOTLINKER", "abrir bbdd ");
            }
        }
        catch (Exception ex) {
            // On failure bd keeps its old value, often null, so the later methods fall back to
            // their empty results instead of throwing; the exception is also sent to Crashlytics.
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }

    /**
     * Same opening logic as abrir(Context) but uses the Context captured by the constructor;
     * setUsuarioSms calls this itself before writing.
     */
    public void abrir() {
        try {
            if (bd == null || (bd != null && !bd.isOpen())) {
                BDSQLiteHelper bbdd = new BDSQLiteHelper(activity, nombreBD, null, ApplicationState.VERSION_BBDD);
                bd = bbdd.getWritableDatabase();
                Log.v("SPOTLINKER", "abrir bbdd");
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }

    /**
     * Lets callers decide whether to call abrir(); false both before the first open and after
     * cerrar().
     */
    public boolean isOpen(){
        return bd != null && bd.isOpen();
    }

    /**
     * Requires that abrir() ran and set bd: with bd still null this throws, unlike the other
     * methods that tolerate a null handle. After it, isOpen() is false and abrir() reopens.
     */
    public void cerrar() {
        bd.close();
        Log.v("SPOTLINKER", "cerrar bbdd");
    }

    /**
     * Doubles every single quote so the text can sit inside a '...' SQL literal: O'Neil becomes
     * O''Neil. A null argument throws, and since most callers escape before entering their try
     * block, that exception reaches the caller.
     */
    public String parsearString(String entrada) {
        return entrada.replace("'", "''");
    }

    /**
     * Null-tolerant variant of parsearString: null stays null, and any other object is turned to
     * text first, so a Long of 1500 becomes "1500" and then gets its quotes doubled.
     */
    private String parsearValor(Object valor) {
        return valor == null ? null : parsearString(String.valueOf(valor));
    }

    /**
     * Formats a Date as year-month-day hours:minutes:seconds with two-digit fields, using the
     * deprecated getters, so the result is in the device's default time zone.
     */
    public String parsearFecha(Date fecha) {
        String dia = "";
        String mes = "";
        String h = "";
        String m = "";
        String s = "";
        String r = "";
        try {
            // Each field gets a leading zero below 10, for example day 5 becomes 05 and minute 7
            // becomes 07.
            if (fecha.getDate() < 10) {
                dia = "0";
            }
            dia += fecha.getDate();

            // getMonth() is zero-based, so index 2 is written as 03 after adding one.
            if (fecha.getMonth() + 1 < 10) {
                mes = "0";
            }
            mes += (fecha.getMonth() + 1);

            if (fecha.getHours() < 10) {
                h = "0";
            }
            h += fecha.getHours();

            if (fecha.getMinutes() < 10) {
                m = "0";
            }
            m += fecha.getMinutes();

            if (fecha.getSeconds() < 10) {
                s = "0";
            }
            s += fecha.getSeconds();

            // getYear() counts from 1900, so adding 1900 gives the full four-digit year.
            r = fecha.getYear() + 1900 + "-" + mes + "-" + dia + " " + h + ":" + m + ":" + s;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return r;
    }

    /**
     * Stores the Twitter token pair on the session user's row; returns true even when bd is null
     * because r only turns false inside the catch.
     */
    public boolean setTwitter(String token, String secretToken) {
        Long idUsuario = ApplicationState.usuario.idUsuario;
        String c = "UPDATE usuario SET token='" + parsearValor(token) + "', secretToken='" + parsearValor(secretToken) +
                "' WHERE idUsuario=" + idUsuario.intValue();
        boolean r = true;
        try {
            if (bd != null) {
                bd.execSQL(c);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Reads one active user (activo=1) by id, so a row switched off by delUsuario() yields null
     * here while estaUsuario() still finds it.
     */
    public Usuario getUsuario(int id) {
        Usuario r = null;
        try {
            if (bd != null) {
                String[] a = new String[1];
                String c = "SELECT alias, secretToken, token, tokenFb, codSesion FROM usuario WHERE idUsuario=? and activo=1";
                a[0] = String.valueOf(id);
                Cursor cursor = bd.rawQuery(c, a);

                if (cursor.moveToFirst()) {
                    do {
                        // Column order differs from the constructor order: token (index 2) is
                        // passed before secretToken (index 1), then tokenFb, the id argument and
                        // codSesion as an int.
                        r = new Usuario( cursor.getString(0) , cursor.getString(2), cursor.getString(1), cursor.getString(3), id, cursor.getInt(4));
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return r;
    }

    /**
     * Returns a Usuario holding only the alias, with blank tokens and zero ids; unlike getUsuario
     * it does not filter on activo, so deactivated users still resolve.
     */
    public Usuario getAliasUsuario(int id) {
        Usuario r = null;
        try {
            if (bd != null) {
                String[] a = new String[1];
                String c = "SELECT alias FROM usuario WHERE idUsuario=?";
                a[0] = String.valueOf(id);
                Cursor cursor = bd.rawQuery(c, a);

                if (cursor.moveToFirst()) {
                    do {
                        r = new Usuario( cursor.getString(0), "", "", "", 0, 0);
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return r;
    }

    /**
     * Reads name, surnames, photo and the two visibility flags of the session user's row; null
     * when that row is missing or bd is closed.
     */
    public Usuario getDatosUsuario(long id) {
        Usuario r = null;
        try {
            if (bd != null) {
                String[] a = new String[0];
                // The user id is concatenated into the SQL rather than bound, which is why the
                // argument array is empty.
                String c = "SELECT nombre, apellidos, foto, perfilVisible, mostrarNombre FROM usuario WHERE idUsuario=" + ApplicationState.usuario.idUsuario.intValue();

                Cursor cursor = bd.rawQuery(c, a);

                if (cursor.moveToFirst()) {
                    do {
                        r = new Usuario( cursor.getString(0) , cursor.getString(1),  cursor.getString(2), cursor.getInt(3) , cursor.getInt(4) );
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return r;
    }

    /**
     * Walks every row of usuario and rebuilds r on each one, so the returned object carries the
     * fields of the final row the cursor yields; null for an empty table.
     */
    public Usuario getUsuarios() {
        Usuario r = null;
        try {
            if (bd != null) {
                String[] a = new String[0];
                String c = "SELECT idUsuario, alias, nombre, apellidos, foto, perfilVisible, mostrarNombre FROM usuario";

                Cursor cursor = bd.rawQuery(c, a);

                if (cursor.moveToFirst()) {
                    do {
                        r = new Usuario(cursor.getString(2) , cursor.getString(3) , cursor.getString(4) ,
                                      cursor.getInt(5) , cursor.getInt(6));
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return r;
    }

    /**
     * Updates the session user's profile fields; the two booleans are stored as 0/1 integers while
     * perfilVisible is written as given. A null n, ape or f throws before the try, out of this
     * method.
     */
    public boolean setDatosUsuarioPerfil(String n, String ape, String f, int perfilVisible, boolean mostrarNombre, boolean esInvisible) {
        String nombre = parsearString(n);
        String apellidos = parsearString(ape);
        String foto = parsearString(f);
        int invisible;
        if(esInvisible){
            invisible = 1;
        }
        else{
            invisible = 0;
        }
        int mostrarn = 0;
        if (mostrarNombre) {
            mostrarn = 1;
        }
        Long idUsuario = ApplicationState.usuario.idUsuario;

        String c = "UPDATE usuario SET nombre='" + nombre + "', apellidos='" + apellidos + "', foto='" + foto + "', perfilVisible=" + perfilVisible + ", mostrarNombre=" + mostrarn + ", esInvisible="+invisible +
                " WHERE idUsuario=" + idUsuario.intValue();
        boolean r = true;
        try {
            if (bd != null) {
                bd.execSQL(c);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Presence check by id using the query() helper with a bound argument; true for any matching
     * row, active or not.
     */
    public boolean estaUsuario(int id) {
        boolean esta = false;
        try {
            if (bd != null) {
                String[] a = new String[1];
                a[0] = String.valueOf(id);
                Cursor cursor = bd.query("usuario", new String[] {"alias"}, "idUsuario=?", a, null, null, null);

                if (cursor.moveToFirst()) {
                    do {
                        esta = true;
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return esta;
    }

    /**
     * Writes the integer flag as given, so callers decide the values; it is not clamped to 0/1.
     */
    public boolean setTieneNombre(int tieneNombre){
        Long idUsuario = ApplicationState.usuario.idUsuario;
        String c = "UPDATE usuario SET tieneNombre=" + tieneNombre +" WHERE idUsuario=" + idUsuario.intValue();
        boolean r = true;
        try {
            if (bd != null) {
                bd.execSQL(c);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Stores the Facebook token on the session user's row, leaving the Twitter tokens untouched.
     */
    public boolean setFb(String token) {
        Long idUsuario = ApplicationState.usuario.idUsuario;
        String c = "UPDATE usuario SET tokenFb='" + parsearValor(token) +
                "' WHERE idUsuario=" + idUsuario.intValue();
        boolean r = true;
        try {
            if (bd != null) {
                bd.execSQL(c);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Creates or overwrites the user row. Because it is INSERT OR REPLACE, an existing row with
     * the same key is replaced whole: idUltimoAviso resets to 0, nombre is set to the alias,
     * apellidos to '...', foto to 'S/F', perfilVisible to 1 and mostrarNombre to 0.
     */
    public boolean addUsu(int idUsuario, String alia, String pass, boolean esstaff, boolean tienePeticionesSilenciadas) {
        String alias = parsearString(alia);

        // Booleans become 1/0 for the integer columns esStaff and tienePeticionesSilenciadas.
        Integer staff = (esstaff)?1:0;
        Integer peticionesSilenciadas = (tienePeticionesSilenciadas)?1:0;

        // Starts false and only becomes true after execSQL runs, so unlike most writers this one
        // reports false when bd is null.
        Boolean r = false;
        Log.v("SPOTLINKER", "abrir bbdd addUsu base de datos");
        String insert = "INSERT OR REPLACE INTO usuario (idUsuario, alias, pass, idUltimoAviso, nombre, apellidos, foto, perfilVisible, mostrarNombre, esStaff, tienePeticionesSilenciadas) " +
                        "VALUES (" + idUsuario + ",'" + alias + "','" + (pass == null ? null : parsearString(pass)) + "',0,'" + alias + "','...','S/F',1,0," + staff + "," + peticionesSilenciadas +")";

        try {
            if (bd != null) {
                bd.execSQL(insert);
                r = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Soft delete: sets activo=0 so getUsuario() stops returning the row, while
     * getUsuariosGuardados() and estaUsuario() still see it.
     */
    public boolean delUsuario() {
        Long idUsuario = ApplicationState.usuario.idUsuario;
        String c = "UPDATE usuario SET activo=0 WHERE idUsuario=" + idUsuario.intValue();
        boolean r = true;

        try {
            if (bd != null) {
                bd.execSQL(c);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            r = false;
        }

        return r;
    }

    /**
     * Lists every stored alias, active or not, in whatever order SQLite returns them; empty when
     * the table is empty or bd is closed.
     */
    public ArrayList<String> getUsuariosGuardados() {
        ArrayList<String> lista = new ArrayList<String>();

        try {
            if (bd != null) {
                String[] a = new String[0];
                String c = "SELECT alias FROM usuario";

                Cursor cursor = bd.rawQuery(c, a);

                if (cursor.moveToFirst()) {
                    do {
                        lista.add(cursor.getString(0));
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return lista;
    }

    /**
     * Inserts at most the first 20 comments of l for one room; returns false if any insert failed,
     * but keeps going after a failure.
     */
    public boolean addComentarios(ArrayList<Comentario> l, int idSala) {
        Boolean r = true;
        int maximo = 20;

        // Caps the count: a list of 35 inserts indexes 0 to 19, a list of 7 inserts all 7, and an
        // empty list inserts nothing and returns true.
        if (l.size() < 20) {
            maximo = l.size();
        }
        for (int i = 0; i < maximo; i++) {
            int anonimo = 0; int desdeSala = 1;

            // esAnonimo and desdeSala are stored as 1/0; desdeSala starts at 1 and is only cleared
            // when the comment says it did not come from the room.
            if (l.get(i).isEsAnonimo()) {
                anonimo = 1;
            }
            if(!l.get(i).isDesdeSala()){
                desdeSala = 0;
            }
            // The escaped text goes into a fresh Comentario so the caller's objects keep their
            // original, unescaped values.
            Comentario c = new Comentario();
            c.setUsuario(parsearString(l.get(i).getUsuario()));
            c.setComentario(parsearString(l.get(i).getComentario()));
            c.setFotoUsuario(parsearString(l.get(i).getFotoUsuario()));
            c.setFotoComentario(parsearString(l.get(i).getFotoComentario()));
            c.setNombreYApe(parsearString(l.get(i).getNombreYApe()));
            // Plain INSERT, not OR REPLACE, so a row the table refuses is skipped via the catch;
            // the date passes through parsearValor so any object type is written as text.
            String insert = "INSERT INTO comentarios (idComentario, idSala, fecha, usuario, comentario, fotoUsuario, esAnonimo, desdeSala, fotoComentario, nombreYApellidos) " +
                            "VALUES (" + l.get(i).getIdComentario() + "," + idSala + ",'" + parsearValor(l.get(i).getFecha()) + "','" + c.getUsuario() + "','" + c.getComentario()
                            + "','" + c.getFotoUsuario() + "'," + anonimo + "," + desdeSala + ",'" + c.getFotoComentario() + "','" + c.getNombreYApe() + "');";

            try {
                if (bd != null) {
                    bd.execSQL(insert);
                }
            } catch (Exception ex) {
                // The exception is dropped without printing; only the return value shows that
                // something failed.
                r = false;
            }
        }
        return r;
    }

    /**
     * Returns every cached comment of a room, newest id first; the constructor takes user, text,
     * date as a long, the anonymous flag, id, user photo, room flag, comment photo and full name,
     * in that order.
     */
    public ArrayList<Comentario> getComentarios(Integer idSala) {
        ArrayList<Comentario> r = new ArrayList<Comentario>();
        try {
            if (bd != null) {
                String[] a = new String[1];
                String c = "SELECT idComentario, fecha, usuario, comentario, fotoUsuario, esAnonimo, desdeSala, fotoComentario, nombreYApellidos FROM comentarios WHERE idSala=? order by idComentario desc";
                a[0] = idSala.toString();
                Cursor cursor = bd.rawQuery(c, a);

                if (cursor.moveToFirst()) {
                    do {
                        Comentario co = new  Comentario( cursor.getString(2)  ,
                                                   cursor.getString(3),
                                                   cursor.getLong(1),
                                                   cursor.getInt(5),
                                                   cursor.getInt(0),
                                                   cursor.getString(4),
                                                   cursor.getInt(6),
                                                   cursor.getString(7),
                                                   cursor.getString(8));
                        r.add(co);
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return r;
    }

    /**
     * Same mapping as getComentarios but stops after the five highest ids, for a short preview.
     */
    public ArrayList<Comentario> getUltimosComentarios(Integer idSala) {
        ArrayList<Comentario> r = new ArrayList<Comentario>();
        try {
            if (bd != null) {
                String[] a = new String[1];
                String c = "SELECT idComentario, fecha, usuario, comentario, fotoUsuario, esAnonimo, desdeSala, fotoComentario, nombreYApellidos FROM comentarios WHERE idSala=? order by idComentario desc LIMIT 5";
                a[0] = idSala.toString();
                Cursor cursor = bd.rawQuery(c, a);

                if (cursor.moveToFirst()) {
                    do {
                        Comentario co = new  Comentario( cursor.getString(2) ,
                                                   cursor.getString(3),
                                                   cursor.getLong(1),
                                                   cursor.getInt(5) ,
                                                   cursor.getInt(0),
                                                   cursor.getString(4),
                                                   cursor.getInt(6),
                                                   cursor.getString(7),
                                                   cursor.getString(8));
                        r.add(co);
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return r;
    }

    /**
     * Deletes comments whose ids arrive as one comma-separated string, for example "3,x,7" removes
     * ids 3 and 7 and skips x.
     */
    public boolean delComentarios(String comentarios) {
        Boolean r = true;
        String[] ids = comentarios.split(",");

        try{
            for (int i = 0; i < ids.length; i++) {
                try {
                    // Integer.valueOf rejects entries with spaces or letters, so " 7" or an empty
                    // piece is skipped silently by the catch below rather than failing the call.
                    int id = Integer.valueOf(ids[i]);
                    String insert = "DELETE FROM comentarios WHERE idComentario=" + id;
                    try {
                        if (bd != null) {
                            bd.execSQL(insert);
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                        r = false;
                    }
                } catch (Exception ex) {
                }
            }
        }
        catch (Exception ex) {
        }

        return r;
    }

    /**
     * Removes every cached comment of one room, regardless of who wrote it.
     */
    public boolean delComentarios(int idSala){
        Boolean r = true;
        String insert = "DELETE FROM comentarios WHERE idSala=" + idSala;
        try{
            if(bd != null){
                bd.execSQL(insert);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Only UPDATEs an existing borradoComentarios row for this user and room; when none exists
     * nothing changes and the call still returns true, so addIdBorrados must have created the row
     * first (estaIdBorradoSala tells which applies).
     */
    public boolean setComentariosBorrados(int idBorrado, int idSala){
        Long idUsuario = ApplicationState.usuario.idUsuario;
        String c = "UPDATE borradoComentarios SET idBorrado=" + idBorrado +" WHERE idUsuario="+idUsuario.intValue() + " AND idSala="+ idSala;
        boolean r = true;
        try {
            if (bd != null) {
                bd.execSQL(c);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Creates the per-user, per-room record with a plain INSERT; calling it twice for the same
     * pair either adds a second row or fails, depending on the table's keys.
     */
    public boolean addIdBorrados(int idBorrado, int idSala){
        String insert = "INSERT INTO borradoComentarios (idBorrado, idUsuario, idSala) VALUES (" + idBorrado + "," +ApplicationState.usuario.idUsuario.intValue() + "," + idSala + ")";
        boolean r = true;
        try{
            if (bd != null) {
                bd.execSQL(insert);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Returns the stored idBorrado for the session user and room, or 0 when no row exists; with
     * several rows the last one read wins.
     */
    public int getIdBorrado(int idSala){
        int r = 0;
        try {
            if (bd != null) {
                String[] a = new String[2];
                String c = "SELECT idBorrado FROM borradoComentarios WHERE idUsuario=? AND idSala=?";
                a[0] = String.valueOf(ApplicationState.usuario.idUsuario.intValue());
                a[1] = String.valueOf(idSala);
                Cursor cursor = bd.rawQuery(c, a);

                if (cursor.moveToFirst()) {
                    do {
                        r = cursor.getInt(0);
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return r;
    }

    /**
     * True when a borradoComentarios row exists for this user and room, telling callers whether to
     * use setComentariosBorrados or addIdBorrados.
     */
    public boolean estaIdBorradoSala(int idSala){
        boolean r = false;
        try {
            if (bd != null) {
                String[] a = new String[2];
                String c = "SELECT idBorrado FROM borradoComentarios WHERE idUsuario=? AND idSala=?";
                a[0] = String.valueOf(ApplicationState.usuario.idUsuario.intValue());
                a[1] = String.valueOf(idSala);
                Cursor cursor = bd.rawQuery(c, a);

                if (cursor.moveToFirst()) {
                    do {
                        r = true;
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return r;
    }

    /**
     * Loads the session user's cached favourite rooms into SalaRadio objects; hours are stored as
     * integers and turned back by Conversiones.convertirEnteroAHora, and 0/1 columns become
     * booleans by comparing with 1.
     */
    public ArrayList<SalaRadio> getFavoritosCache() {
        ArrayList<SalaRadio> r = new ArrayList<SalaRadio>();
        try {
            if (bd != null) {
                String[] a = new String[0];
                String c = "SELECT idUsuario, idSala, idWifi, nombreSala, horaInicio, horaFin, esDePago, longitud, latitud, " +
                                  "descripcion, fotoSala, nombreCliente, estilo, numUsuarios, estaDisponible, distancia, esFavorita, fecha, versionConfig, tipoCodigoQR, fotoFondo, tipoCategoriaDeSala FROM favoritos WHERE idUsuario=" +
                                  ApplicationState.usuario.idUsuario.intValue();

                Cursor cursor = bd.rawQuery(c, a);

                if (cursor.moveToFirst()) {
                    do {
                        // Index 17 is the expiry time in milliseconds written by addFavoritoCache;
                        // indexes 19 and 21 go through the Enumerados lookups to rebuild the QR
                        // and category enums.
                        SalaRadio s = new SalaRadio(cursor.getInt(2)    , cursor.getInt(1)      , cursor.getString(3)    , Conversiones.convertirEnteroAHora(cursor.getInt(4)) ,
                                                    Conversiones.convertirEnteroAHora(cursor.getInt(5)),(cursor.getInt(6) == 1), cursor.getInt(7), cursor.getInt(8),
                                                    cursor.getString(9) , cursor.getString(10)                      , cursor.getString(11), cursor.getInt(12), cursor.getInt(13),
                                                    (cursor.getInt(14) == 1)    , cursor.getInt(15)                 , (cursor.getInt(16) == 1) ,cursor.getLong(17),
                                                    cursor.getInt(18), Enumerados.TipoCodigoQR.get(cursor.getInt(19)), cursor.getString(20), Enumerados.TipoCategoriaDeSala.get(cursor.getInt(21)));
                        r.add(s);
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return r;
    }

    /**
     * Upserts one favourite room for the session user, storing an expiry timestamp in fecha
     * computed from the current time.
     */
    public boolean addFavoritoCache(int idSala, int idWifi, String nombreSal, int horaInicio, int horaFin, int esDePago, int longitud,
                                    int latitud, String descr, String fotoSal, String nombreClient, int estilo, int numUsuarios,
                                    long tiempoVisible, int estaDisponible, int distancia, int esFavorita, int vConfig, int tipoCodigoQR, String fotoFondo, int tipoCategoriaDeSala){
        Boolean r = true;

        int idUsuario = ApplicationState.usuario.idUsuario.intValue();
        Date d = new Date();
        // tiempoVisible is scaled by 60,000 before being added to the current time in
        // milliseconds, so 30 pushes the expiry 1,800,000 ms ahead; addSalaCache, by contrast,
        // adds its tiempoVisible directly.
        long fecha = (long)60*tiempoVisible*1000;
        fecha += d.getTime();
        // These four are escaped before the try, so a null name, description, photo or client name
        // throws to the caller; fotoFondo uses parsearValor instead and tolerates null.
        String nombreSala = parsearString(nombreSal);
        String descripcion = parsearString(descr);
        String fotoSala = parsearString(fotoSal);
        String nombreCliente = parsearString(nombreClient);

        String insert = "INSERT OR REPLACE INTO favoritos (idUsuario, idSala, idWifi, nombreSala, horaInicio, horaFin, esDePago, longitud, latitud, " +
                        "descripcion, fotoSala, nombreCliente, estilo, numUsuarios, estaDisponible, distancia, esFavorita, fecha, versionConfig, tipoCodigoQR, fotoFondo, tipoCategoriaDeSala) " +
                        "VALUES (" + idUsuario + "," + idSala + "," + idWifi + ",'" + nombreSala + "'," + horaInicio + "," + horaFin + "," + esDePago +
                        "," + longitud + "," + latitud + ",'" + descripcion + "','" + fotoSala + "','" + nombreCliente + "'," + estilo + "," + numUsuarios +
                        "," + estaDisponible + "," + distancia + "," + esFavorita + "," + fecha + ","+vConfig+","+tipoCodigoQR+",'"+parsearValor(fotoFondo)+"',"+tipoCategoriaDeSala+")";

        try{
            if (bd != null) {
                bd.execSQL(insert);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Writes each room through the single-room overload, turning its boolean flags into 0/1 first.
     */
    public boolean addFavoritoCache(ArrayList<SalaRadio> salas) {
        Boolean r = true;
        int esDePago = 0;
        int esFavorita = 0;
        int estaDisponible = 0;

        try {
            for (int i = 0; i < salas.size(); i++) {
                // Flags are reset on every pass so a true from the previous room does not carry
                // over.
                esDePago = 0;
                esFavorita = 0;
                estaDisponible = 0;
                if (salas.get(i).isEsDePago()) {
                    esDePago = 1;
                }
                if (salas.get(i).isEstaDisponible()) {
                    estaDisponible = 1;
                }
                if (salas.get(i).isEsFavorita()) {
                    esFavorita = 1;
                }
                // r is overwritten per room, so the result reflects the last room written; an
                // exception from a null id, hour or enum stops the loop, leaves earlier rooms
                // stored and returns false.
                r = addFavoritoCache(salas.get(i).getIdSala().intValue(), salas.get(i).getIdWifi().intValue() , salas.get(i).getNombre(), Conversiones.convertirHoraAEntero(salas.get(i).getHoraInicio()),
                                     Conversiones.convertirHoraAEntero(salas.get(i).getHoraFin()), esDePago, salas.get(i).getLongitud(), salas.get(i).getLatitud(), salas.get(i).getDescripcion(),
                                     salas.get(i).getFotoSala(), salas.get(i).getNombreCliente(), salas.get(i).getEstilo(), salas.get(i).getNumUsuarios(), salas.get(i).getTiempoVisible(),
                                     estaDisponible, salas.get(i).getDistancia(), esFavorita, salas.get(i).getVersionConfig(), salas.get(i).getTipoCodigoQR().valor, salas.get(i).getFotoFondo(),
                                     salas.get(i).getTipoCategoriaDeSala().valor);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Removes one favourite for the session user only; other users' copies of the same room stay.
     */
    public boolean deleteFavoritosCache(int idSala) {
        Boolean r = true;

        String insert = "DELETE FROM favoritos WHERE idSala=" + idSala + " AND idUsuario=" + ApplicationState.usuario.idUsuario.intValue();
        try{
            if (bd != null) {
                bd.execSQL(insert);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Clears all favourites of the session user, leaving other users' rows in the table.
     */
    public boolean deleteFavoritosCache() {
        Boolean r = true;

        int idUsuario = ApplicationState.usuario.idUsuario.intValue();
        String insert = "DELETE FROM favoritos WHERE idUsuario=" + idUsuario;
        try{
            if (bd != null) {
                bd.execSQL(insert);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * True when the session user has this room among cached favourites; idSala must be non-null or
     * toString() throws inside the try and the answer is false.
     */
    public boolean esFavorito(Integer idSala){
        boolean r = false;
        try {
            if (bd != null) {
                String[] a = new String[2];
                String c = "SELECT idSala FROM favoritos WHERE idSala=? AND idUsuario=?";
                a[0] = idSala.toString();
                a[1] = String.valueOf(ApplicationState.usuario.idUsuario.intValue());
                Cursor cursor = bd.rawQuery(c, a);

                if (cursor.moveToFirst()) {
                    do {
                        r = true;
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ex.printStackTrace();
        }
        return r;
    }

    /**
     * Upserts a social account for the session user; whether it replaces an existing row depends
     * on the table's unique key, and activo and tipo are written as given.
     */
    public boolean addCuenta(String usu, String token, String secretToken, int tipo, int activo, String userId){
        Boolean r = true;

        int idUsuario = ApplicationState.usuario.idUsuario.intValue();
        // Only the account name is escaped before the try; a null usu throws out of the method,
        // while the tokens and userId go through parsearValor.
        String usuario = parsearString(usu);
        String insert = "INSERT OR REPLACE INTO cuentas (idUsuario, usuario, token, secretToken, tipo, activo, usuarioId) " +
                        "VALUES ("+idUsuario+",'"+usuario+"','"+parsearValor(token)+"','"+parsearValor(secretToken)+"',"+tipo+","+activo+",'"+parsearValor(userId)+"')";

        try{
            if(bd != null){
                bd.execSQL(insert);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Updates the tokens of one account, matched by account name, tipo and session user; no match
     * means no change and still true.
     */
    public boolean setCuenta(String token, String secretToken, String usu, int tipo){
        String usuario = parsearString(usu);
        String c = "UPDATE cuentas SET token='" + parsearValor(token) + "', secretToken='" + parsearValor(secretToken) +
                "' WHERE usuario='"+usuario+"' and tipo="+tipo+" and idUsuario="+ApplicationState.usuario.idUsuario.intValue();
        boolean r = true;
        try {
            if (bd != null) {
                bd.execSQL(c);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    public boolean setUsuCuenta(int idUsuario){
        // Moves every account stored under user id 0 to the given id, for example rows saved by
        // addCuenta while the session id was 0 become owned by user 57.
        String c = "UPDATE cuentas SET idUsuario="+idUsuario+" WHERE idUsuario=0";
        boolean r = true;
        try {
            if (bd != null) {
                bd.execSQL(c);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * True when the session user has an account with this name and tipo, active or not.
     */
    public boolean existeCuenta(String usu, int tipo){
        boolean r = false;
        String usuario = parsearString(usu);
        try {
            if (bd != null) {
                String[] a = new String[0];
                String c = "SELECT usuario FROM cuentas WHERE usuario='"+usuario+"' and tipo="+tipo+" and idUsuario="+ApplicationState.usuario.idUsuario.intValue();
                Cursor cursor = bd.rawQuery(c, a);

                if (cursor.moveToFirst()) {
                    do {
                        r = true;
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return r;
    }

    /**
     * Returns all accounts of one tipo for the session user, including inactive ones; tipo comes
     * from the argument, not the row.
     */
    public ArrayList<CuentaSocial> getCuentas(int tipo){
        ArrayList<CuentaSocial> r = new ArrayList<CuentaSocial>();

        try {
            if (bd != null) {
                String[] a = new String[0];
                String c = "SELECT usuario, token, secretToken, activo, usuarioId FROM cuentas WHERE tipo=" + tipo + " and idUsuario="+ApplicationState.usuario.idUsuario.intValue();
                Cursor cursor = bd.rawQuery(c, a);

                if (cursor.moveToFirst()) {
                    do {
                        CuentaSocial s = new CuentaSocial(cursor.getString(0), cursor.getString(1), cursor.getString(2), tipo, cursor.getInt(3), cursor.getString(4));
                        r.add(s);
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return r;
    }

    /**
     * Deletes the named account of the session user across every tipo.
     */
    public boolean delCuenta(String usu){
        Boolean r = true;

        String usuario = parsearString(usu);
        String insert = "DELETE FROM cuentas WHERE usuario='" + usuario+"' and idUsuario="+ApplicationState.usuario.idUsuario.intValue();
        try{
            if (bd != null) {
                bd.execSQL(insert);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Switches an account on or off by writing 1 or 0 into activo, which getCuentasActivas and
     * tieneCuenta filter on.
     */
    public boolean setActividadCuenta(boolean activo, String usu, int tipo){
        int i = 0;
        if(activo){
            i = 1;
        }
        String usuario = parsearString(usu);
        String c = "UPDATE cuentas SET activo="+i+" WHERE usuario='"+usuario+"' and tipo="+tipo+" and idUsuario="+ApplicationState.usuario.idUsuario.intValue();
        boolean r = true;
        try {
            if (bd != null) {
                bd.execSQL(c);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Like getCuentas but only rows with activo=1; tipo is bound as an argument while the user id
     * is concatenated.
     */
    public ArrayList<CuentaSocial> getCuentasActivas(int tipo){
        ArrayList<CuentaSocial> r = new ArrayList<CuentaSocial>();

        try {
            if (bd != null) {
                String[] a = new String[1];
                String c = "SELECT usuario, token, secretToken, activo, usuarioId FROM cuentas WHERE tipo=? AND activo=1 and idUsuario="+ApplicationState.usuario.idUsuario.intValue();
                a[0] = String.valueOf(tipo);
                Cursor cursor = bd.rawQuery(c, a);

                if (cursor.moveToFirst()) {
                    do {
                        CuentaSocial s = new CuentaSocial(cursor.getString(0), cursor.getString(1), cursor.getString(2), tipo, cursor.getInt(3), cursor.getString(4));
                        r.add(s);
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return r;
    }

    /**
     * True when the session user has at least one active account of this tipo.
     */
    public boolean tieneCuenta(int tipo){
        boolean r = false;
        try {
            if (bd != null) {
                String[] a = new String[1];
                String c = "SELECT usuario FROM cuentas WHERE tipo=? and activo=1 and idUsuario="+ApplicationState.usuario.idUsuario.intValue();
                a[0] = String.valueOf(tipo);
                Cursor cursor = bd.rawQuery(c, a);

                if (cursor.moveToFirst()) {
                    do {
                        r = true;
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return r;
    }

    /**
     * Empties the cuentas table for every user, unlike delCuenta which is limited to the session
     * user.
     */
    public boolean delCuentas(){
        Boolean r = true;
        String insert = "DELETE FROM cuentas";
        try{
            if (bd != null) {
                bd.execSQL(insert);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Upserts the session user's public profile; every text argument is escaped before the try, so
     * any null one throws to the caller, and the int fields are written as given.
     */
    public boolean addPerfilPublico(String pusuarioTw, String ptextoLibre, String pfNAcimiento, String paficiones, int sexo, int pais,
                                    int estadoCivil, int estudios, int ingresos, int profesion, String pidiomas, int hijos,
                                    int horoscopo, int fumador, String pmusica, String pcine){
        Boolean r = true;

        int idUsuario = ApplicationState.usuario.idUsuario.intValue();
        String usuarioTw = parsearString(pusuarioTw);
        String textoLibre = parsearString(ptextoLibre);
        String fNAcimiento = parsearString(pfNAcimiento);
        String aficiones = parsearString(paficiones);
        String idiomas = parsearString(pidiomas);
        String musica = parsearString(pmusica);
        String cine = parsearString(pcine);

        String insert = "INSERT OR REPLACE INTO perfilPublico (idUsuario, usuarioTw, textoLibre, fNacimiento, aficiones, sexo, pais, EstadoCivil, estudios, " +
                        "ingresos, profesion, idiomas, hijos, horoscopo, fumador, musica, cine) " +
                        "VALUES (" + idUsuario + ",'" + usuarioTw + "','" + textoLibre + "','" + fNAcimiento + "','" + aficiones + "'," + sexo +
                        "," + pais + "," + estadoCivil + "," + estudios + "," + ingresos + "," + profesion + ",'" + idiomas + "'," + hijos +
                        "," + horoscopo + "," + fumador + ",'" + musica + "','" + cine + "')";

        try{
            if (bd != null) {
                bd.execSQL(insert);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Updates the existing public profile row of the session user; with no row nothing is written
     * and true is returned, so addPerfilPublico must run first.
     */
    public boolean setPerfilPublico(String pusuarioTw, String ptextoLibre, String pfNAcimiento, String paficiones, int sexo, int pais,
                                    int estadoCivil, int estudios, int ingresos, int profesion, String pidiomas, int hijos,
                                    int horoscopo, int fumador, String pmusica, String pcine) {
        String usuarioTw = parsearString(pusuarioTw);
        String textoLibre = parsearString(ptextoLibre);
        String fNAcimiento = parsearString(pfNAcimiento);
        String aficiones = parsearString(paficiones);
        String idiomas = parsearString(pidiomas);
        String musica = parsearString(pmusica);
        String cine = parsearString(pcine);

        String c = "UPDATE perfilPublico SET usuarioTw='" + usuarioTw + "', textoLibre='" + textoLibre + "', fNacimiento='" + fNAcimiento +
                   "', aficiones='" + aficiones + "', sexo=" + sexo + ", pais=" + pais + ", EstadoCivil=" + estadoCivil + ", estudios=" + estudios +
                   ", ingresos=" + ingresos + ", profesion=" + profesion + ", idiomas='" + idiomas + "', hijos=" + hijos + ", horoscopo=" + horoscopo +
                   ", fumador=" + fumador + ", musica='" + musica + "', cine='" + cine + "' WHERE idUsuario=" + ApplicationState.usuario.idUsuario.intValue();
        boolean r = true;
        try {
            if (bd != null) {
                bd.execSQL(c);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Upserts the session user's professional profile; all ten text arguments must be non-null
     * because escaping happens outside the try.
     */
    public boolean addPerfilProfesional(String pusuarioTw, String ptextoLibre, String plinkedin, String pempresa, String psector, String ppActual,
                                        String pestudios, String ppAnterior, String pweb, String pzona){
        Boolean r = true;

        int idUsuario = ApplicationState.usuario.idUsuario.intValue();
        String usuarioTw = parsearString(pusuarioTw);
        String textoLibre = parsearString(ptextoLibre);
        String linkedin = parsearString(plinkedin);
        String empresa = parsearString(pempresa);
        String sector = parsearString(psector);
        String pActual = parsearString(ppActual);
        String estudios = parsearString(pestudios);
        String pAnterior = parsearString(ppAnterior);
        String web = parsearString(pweb);
        String zona = parsearString(pzona);

        String insert = "INSERT OR REPLACE INTO perfilProfesional (idUsuario, usuarioTw, textoLibre, " +
                        "linkedin, empresa, sector, puestoActual, estudios, puestoanterior, web, zona) " +
                        "VALUES ("+idUsuario+",'"+usuarioTw+"','"+textoLibre+"','"+linkedin+"','"+empresa+"','"+sector+"','"+pActual+"','"+estudios+"','"+pAnterior+"','"+web+"','"+zona+"')";

        try{
            if (bd != null) {
                bd.execSQL(insert);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Updates the professional profile row in place; no row means no change and a true result.
     */
    public boolean setPerfilProfesional(String pusuarioTw, String ptextoLibre, String plinkedin, String pempresa, String psector, String ppActual,
                                        String pestudios, String ppAnterior, String pweb, String pzona) {
        String usuarioTw = parsearString(pusuarioTw);
        String textoLibre = parsearString(ptextoLibre);
        String linkedin = parsearString(plinkedin);
        String empresa = parsearString(pempresa);
        String sector = parsearString(psector);
        String pActual = parsearString(ppActual);
        String estudios = parsearString(pestudios);
        String pAnterior = parsearString(ppAnterior);
        String web = parsearString(pweb);
        String zona = parsearString(pzona);

        String c = "UPDATE perfilProfesional SET usuarioTw='" + usuarioTw + "', textoLibre='" + textoLibre + "', linkedin='" + linkedin +
                   "', empresa='" + empresa + "', sector='" + sector  +
                   "', puestoActual='" + pActual + "', estudios='" + estudios +
                   "', puestoanterior='" + pAnterior + "', web='" + web +
                   "', zona='" + zona + "' WHERE idUsuario=" + ApplicationState.usuario.idUsuario.intValue();
        boolean r = true;
        try {
            if (bd != null) {
                bd.execSQL(c);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Reads the session user's professional profile, or null when none is stored.
     */
    public PerfilProfesional getPerfilProfesional(){
        PerfilProfesional r = null;
        try {
            if (bd != null) {
                String[] a = new String[0];
                String c = "SELECT idUsuario, usuarioTw, textoLibre, linkedin, empresa, sector, puestoActual," +
                        " estudios, puestoanterior, web, zona FROM perfilProfesional WHERE idUsuario=" + ApplicationState.usuario.idUsuario.intValue();

                Cursor cursor = bd.rawQuery(c, a);

                if (cursor.moveToFirst()) {
                    do {
                        // The constructor wants employer, sector, current post, studies, previous
                        // post, web and zone first, then free text, LinkedIn and Twitter user
                        // last, hence the out-of-order indexes.
                        r = new PerfilProfesional( cursor.getString(4),
                                            cursor.getString(5) ,
                                            cursor.getString(6) ,
                                            cursor.getString(7),
                                            cursor.getString(8),
                                            cursor.getString(9),
                                            cursor.getString(10),
                                            cursor.getString(2),
                                            cursor.getString(3),
                                            cursor.getString(1));
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return r;
    }

    /**
     * Reads the session user's public profile into a new Perfil, or null when none is stored;
     * column 0, idUsuario, is read but not passed on.
     */
    public Perfil getPerfilPublico(){
        Perfil r = null;
        try {
            if (bd != null) {
                String[] a = new String[0];
                String c = "SELECT idUsuario, usuarioTw, textoLibre, fNacimiento, aficiones, sexo, pais, EstadoCivil," +
                           " estudios, ingresos, profesion, idiomas, hijos, horoscopo, fumador, musica, cine FROM perfilPublico WHERE idUsuario=" + ApplicationState.usuario.idUsuario.intValue();

                Cursor cursor = bd.rawQuery(c, a);

                if (cursor.moveToFirst()) {
                    do {
                        r= new Perfil();
                        r.setPerfil( cursor.getString(1)  ,
                                     cursor.getString(2)  ,
                                     cursor.getString(3)  ,
                                     cursor.getString(4)  ,
                                     cursor.getInt(5)  ,
                                     cursor.getInt(6)  ,
                                     cursor.getInt(7)  ,
                                     cursor.getInt(8)  ,
                                     cursor.getInt(9)  ,
                                     cursor.getInt(10)  ,
                                     cursor.getString(11)  ,
                                     cursor.getInt(12)  ,
                                     cursor.getInt(13)  ,
                                     cursor.getInt(14)  ,
                                     cursor.getString(15)  ,
                                     cursor.getString(16));
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return r;
    }

    /**
     * Returns the highest idUltimoMensaje across the session user's threads, or 0 when there are
     * none.
     */
    public int ultimoUsuarioSms(){
        int r = 0;
        try {
            if (bd != null) {
                String[] a = new String[1];
                String c = "SELECT idUltimoMensaje FROM usuariosSms WHERE idUsuario=? ORDER BY idUltimoMensaje DESC LIMIT 1";
                a[0] = String.valueOf(ApplicationState.usuario.idUsuario.intValue());
                Cursor cursor = bd.rawQuery(c, a);

                if (cursor.moveToFirst()) {
                    do {
                        r = cursor.getInt(0);
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return r;
    }

    /**
     * True when a thread with this alias exists for the session user; the alias is concatenated
     * while the user id is bound.
     */
    public boolean estaUsuarioSms(String palias){
        boolean r = false;
        try {
            String alias = parsearString(palias);
            if (bd != null) {
                String[] a = new String[1];
                String c = "SELECT idUltimoMensaje FROM usuariosSms WHERE alias='"+alias+"' and idUsuario=?";
                a[0] = String.valueOf(ApplicationState.usuario.idUsuario.intValue());
                Cursor cursor = bd.rawQuery(c, a);

                if (cursor.moveToFirst()) {
                    do {
                        r = true;
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return r;
    }

    /**
     * Loads the session user's message threads, most recent last-message id first; silenciado is
     * turned into a boolean before building each GrupoUsuarios.
     */
    public ArrayList<GrupoUsuarios> getMensajesCache() {
        ArrayList<GrupoUsuarios> r = new ArrayList<GrupoUsuarios>();
        try {
            if (bd != null) {
                String[] a = new String[1];
                String c = "SELECT alias, imagen, fecha, mensaje, idGrupo, idUltimoMensaje, leido, idUsuario, silenciado, idUltimoMensajeLeido FROM usuariosSms WHERE idUsuario=? order by idUltimoMensaje DESC";
                a[0] = ApplicationState.usuario.idUsuario.toString();
                Cursor cursor = bd.rawQuery(c, a);

                if (cursor.moveToFirst()) {
                    do {
                        boolean z = cursor.getInt(8) == 1;
                        // The constructor takes group id and last-message id as longs first, then
                        // alias, image, date, text, read flag, owner id, muted flag and last-read
                        // id.
                        GrupoUsuarios u = new GrupoUsuarios(cursor.getLong(4), cursor.getLong(5), cursor.getString(0),
                                                             cursor.getString(1), cursor.getString(2), cursor.getString(3),
                                                             cursor.getInt(6), cursor.getInt(7), z, cursor.getInt(9));
                        r.add(u);
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return r;
    }

    /**
     * Upserts each thread; a null list returns true without writing, and a failed insert sets
     * false but the loop continues.
     */
    public boolean addUsuariosSms(ArrayList<GrupoUsuarios> l){
        Boolean r = true;
        int s = 0;

        if (l != null) {
            try {
                for (int i = 0; i < l.size(); i++) {
                    s = 0;
                    // The muted flag is reset to 0 per thread before checking the current one.
                    if (l.get(i).isGrupoSilenciado()) {
                        s = 1;
                    }
                    // Escaped text is kept in a throwaway GrupoUsuarios so the caller's objects
                    // are not altered.
                    GrupoUsuarios grupo = new GrupoUsuarios();
                    grupo.setAlias(parsearString(l.get(i).getAlias()));
                    grupo.setFoto(parsearString(l.get(i).getFoto()));
                    grupo.setTextoUltimoMensaje(parsearString(l.get(i).getTextoUltimoMensaje()));
                    // Unlike most writers, the owner id comes from each GrupoUsuarios rather than
                    // the session user.
                    String insert = "INSERT OR REPLACE INTO usuariosSms (alias, imagen, fecha, mensaje, idGrupo, leido, idUsuario, idUltimoMensaje, silenciado, idUltimoMensajeLeido) " +
                                    "VALUES ('" + grupo.getAlias() + "','" + grupo.getFoto() + "','" + parsearValor(l.get(i).getFechaUltimoMensaje()) + "','" + grupo.getTextoUltimoMensaje() + "'," +
                                    l.get(i).getIdGrupo() + "," + l.get(i).getLeido() + "," + l.get(i).getIdUsuario() + "," + l.get(i).getIdUltimoMensaje() + "," + s + "," + l.get(i).getIdUltimoMensajeLeido() + ");";
                    try {
                        if (bd != null) {
                            bd.execSQL(insert);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        r = false;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return r;
    }

    /**
     * Returns the highest message id stored for an alias and the session user, or 0 when there are
     * none; setUsuarioSms uses it to decide the read flag.
     */
    public int ultimoSms(String palias){
        int r = 0;
        try{
            String alias = parsearString(palias);
            if(bd != null){
                String[] a = new String[0];
                String c = "SELECT fecha, idMensaje FROM sms WHERE alias='" + alias + "' and idUsuario="+ApplicationState.usuario.idUsuario.intValue()+" ORDER BY idMensaje DESC LIMIT 1";
                Cursor cursor = bd.rawQuery(c, a);
                if(cursor.moveToFirst()){
                    do{
                        r = cursor.getInt(1);
                    }
                    while(cursor.moveToNext());
                }
                cursor.close();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return r;
    }

    /**
     * Like ultimoSms but returns an Sms carrying the id, date and text of the newest message, or
     * null; the remaining constructor fields are blanks and zeros.
     */
    public Sms ultimoSmsPlus(String palias){
        Sms sms = null;
        try{
            String alias = parsearString(palias);
            if(bd != null){
                String[] a = new String[0];
                String c = "SELECT fecha, idMensaje, mensaje FROM sms WHERE alias='" + alias + "' and idUsuario="+ApplicationState.usuario.idUsuario.intValue()+" ORDER BY idMensaje DESC LIMIT 1";
                Cursor cursor = bd.rawQuery(c, a);
                if(cursor.moveToFirst()){
                    do{
                        sms = new Sms( cursor.getInt(1), "", cursor.getString(0), cursor.getString(2), 0, 0, 0, 0, "", 0);
                    }
                    while(cursor.moveToNext());
                }
                cursor.close();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return sms;
    }

    /**
     * Returns the whole conversation for an alias, oldest id first, for the session user.
     */
    public ArrayList<Sms> getSms(String palias) {
        ArrayList<Sms> r = new ArrayList<Sms>();
        try {
            String alias = parsearString(palias);
            if (bd != null) {
                String[] a = new String[0];
                String c = "SELECT idMensaje, alias, fecha, mensaje, tipo, leido, idUsuario, idSala, nombreSala FROM sms WHERE alias='" + alias + "' and idUsuario=" + ApplicationState.usuario.idUsuario.intValue() + " order by idMensaje";
                Cursor cursor = bd.rawQuery(c, a);

                if (cursor.moveToFirst()) {
                    do {
                        Sms u = new Sms(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4) ,
                                        cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getString(8));
                        r.add(u);
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return r;
    }

    /**
     * Upserts each message under the given alias for the session user; isEsEmisor is stored in
     * tipo as 1/0 and leido always starts at 0.
     */
    public boolean addSms(ArrayList<MensajeDeGrupo> l, String palias){
        Boolean r = true;
        try{
            String alias = parsearString(palias);
            for(int i = 0; i < l.size(); i++) {
                int emisor = 0;
                if (l.get(i).isEsEmisor()) {
                    emisor = 1;
                }
                // A fresh MensajeDeGrupo holds the escaped text and room name so the caller's list
                // keeps the originals.
                MensajeDeGrupo mensajeGrupo = new MensajeDeGrupo();
                mensajeGrupo.setTexto(parsearString(l.get(i).getTexto()));
                mensajeGrupo.setNombreSala(parsearString(l.get(i).getNombreSala()));

                // With OR REPLACE, a message already stored with the same key is overwritten,
                // resetting its leido to 0.
                String insert = "INSERT OR REPLACE INTO sms (idMensaje, alias, fecha, mensaje, tipo, leido, idUsuario, idSala, nombreSala) " +
                        "VALUES (" + l.get(i).getIdMensaje() + ",'" + alias + "','" + parsearValor(l.get(i).getFecha()) + "','" + mensajeGrupo.getTexto() + "'," +
                        emisor + ",0," + ApplicationState.usuario.idUsuario.intValue() + "," + l.get(i).getIdSala() +
                        ",'" + mensajeGrupo.getNombreSala() + "');";
                try {
                    if (bd != null) {
                        bd.execSQL(insert);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    r = false;
                }
            }
        }
        catch (Exception ex){}
        return r;
    }

    /**
     * Refreshes a thread row from a GrupoUsuarios, deriving leido from what is stored locally
     * rather than trusting the object.
     */
    public boolean setUsuarioSms(GrupoUsuarios u){
        int s = 0;
        int idSms = ultimoSms(u.getAlias());
        int leido = 0;
        // If the newest stored message is 42 and the thread reports 40, the thread counts as read
        // (1); if only 38 is stored it stays unread (0).
        if(idSms >= u.getIdUltimoMensaje()){
            leido = 1;
        }
        if (u.isGrupoSilenciado()) {
            s = 1;
        }
        // Escapes the object's fields in place, so the caller's GrupoUsuarios keeps doubled quotes
        // after this returns; ultimoSms ran before, on the unescaped alias.
        u.setFoto(parsearString(u.getFoto()));
        u.setTextoUltimoMensaje(parsearString(u.getTextoUltimoMensaje()));
        u.setAlias(parsearString(u.getAlias()));
        String c = "UPDATE usuariosSms SET imagen='" + u.getFoto() + "', fecha='" + parsearValor(u.getFechaUltimoMensaje()) + "', mensaje='" + u.getTextoUltimoMensaje() +
                   "', idUltimoMensaje=" + u.getIdUltimoMensaje() + ", leido=" + leido + ", silenciado=" + s +
                   " WHERE alias='" + u.getAlias() + "' AND idUsuario=" + u.getIdUsuario();
        // Opens the database if it was closed, so this call works even when the caller did not run
        // abrir().
        abrir();
        Log.v("SPOTLINKER", "abrir bbdd setUsuSms bbdd");
        boolean r = true;
        try {
            if (bd != null) {
                bd.execSQL(c);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Updates date, text and last id of a thread, leaving leido and silenciado untouched; text
     * arguments must be non-null. It also calls abrir() before writing.
     */
    public boolean setUsuarioSms(String palias, String pfecha, String pmensaje, int idMensaje){
        String alias = parsearString(palias);
        String fecha = parsearString(pfecha);
        String mensaje = parsearString(pmensaje);
        String c = "UPDATE usuariosSms SET fecha='" + fecha + "', mensaje='" + mensaje + "', idUltimoMensaje=" + idMensaje +
                   " WHERE alias='" + alias + "' AND idUsuario=" + ApplicationState.usuario.idUsuario.intValue();
        abrir();
        Log.v("SPOTLINKER", "abrir bbdd setUSuarioSms bbdd");
        boolean r = true;

        try {
            if (bd != null) {
                bd.execSQL(c);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Returns the group id of the thread with this alias, or 0 when absent.
     */
    public int getIdGrupoUsuario(String palias){
        int r = 0;
        try {
            String alias = parsearString(palias);
            if (bd != null) {
                String[] a = new String[1];
                String c = "SELECT idGrupo FROM usuariosSms WHERE alias='"+alias+"' and idUsuario=?";
                a[0] = String.valueOf(ApplicationState.usuario.idUsuario.intValue());
                Cursor cursor = bd.rawQuery(c, a);

                if (cursor.moveToFirst()) {
                    do {
                        r = cursor.getInt(0);
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return r;
    }

    /**
     * Marks a thread read and records the id read up to, which getGrupoSmsNoLeidos compares
     * against idUltimoMensaje; failures are only printed since nothing is returned.
     */
    public void setUsuarioSmsLeido(String palias, int idUltimoMensaje) {
        String alias = parsearString(palias);

        String c = "UPDATE usuariosSms SET leido=1, idUltimoMensajeLeido=" + idUltimoMensaje +
                   " WHERE alias='" + alias + "' and idUsuario=" + ApplicationState.usuario.idUsuario.intValue();

        try {
            if (bd != null) {
                bd.execSQL(c);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Counts the session user's threads with leido=0, not the number of unread messages.
     */
    public int getNoLeidos(){
        int r = 0;

        try {
            if (bd != null) {
                String[] a = new String[1];
                String c = "SELECT count(*) FROM usuariosSms WHERE leido=0 and idUsuario=?";
                a[0] = String.valueOf(ApplicationState.usuario.idUsuario.intValue());
                Cursor cursor = bd.rawQuery(c, a);

                if (cursor.moveToFirst()) {
                    do {
                        r = cursor.getInt(0);
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return r;
    }

    /**
     * Counts threads whose last-read id is behind the last id, for example last read 10 and last
     * 12 counts, 12 and 12 does not.
     */
    public int getGrupoSmsNoLeidos(){
        int r = 0;

        try{
            if(bd != null){
                String[] a = new String[1];
                String c = "SELECT count(*) FROM usuariosSms WHERE idUltimoMensajeLeido<idUltimoMensaje and idUsuario=?";
                a[0] = String.valueOf(ApplicationState.usuario.idUsuario.intValue());
                Cursor cursor = bd.rawQuery(c, a);

                if(cursor.moveToFirst()){
                    do{
                        r = cursor.getInt(0);
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return r;
    }

    /**
     * Removes the thread row matching the alias for the session user; its messages in sms stay
     * until delSMSGrupo runs.
     */
    public boolean delUsuariosSms(int idGrupo, String palias){
        Boolean r = true;
        String alias = parsearString(palias);

        String insert = "DELETE FROM usuariosSms WHERE alias='"+alias+"' AND idUsuario="+ApplicationState.usuario.idUsuario.intValue();
        try{
            if (bd != null) {
                bd.execSQL(insert);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Removes every stored message of one conversation for the session user.
     */
    public boolean delSMSGrupo(String palias){
        Boolean r = true;
        String alias = parsearString(palias);

        String insert = "DELETE FROM sms WHERE alias='"+alias+"' AND idUsuario="+ApplicationState.usuario.idUsuario.intValue();
        try{
            if (bd != null) {
                bd.execSQL(insert);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Removes messages up to and including idUltimoMensaje, so passing 50 deletes ids 50 and below
     * and keeps 51 onwards.
     */
    public boolean delSMSGrupo(String palias, int idUltimoMensaje){
        Boolean r = true;
        String alias = parsearString(palias);

        String insert = "DELETE FROM sms WHERE alias='"+alias+"' AND idMensaje<="+idUltimoMensaje+" AND idUsuario="+ApplicationState.usuario.idUsuario.intValue();
        try{
            if (bd != null) {
                bd.execSQL(insert);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Stores the muted state as 1/0 on the thread; errors are printed only.
     */
    public void setUsuarioSmsSilenciado(boolean silenciado, String palias){
        String alias = parsearString(palias);
        int s = 0;
        if(silenciado){
            s = 1;
        }
        String c = "UPDATE usuariosSms SET silenciado="+s+" WHERE alias='"+alias+"' and idUsuario="+ApplicationState.usuario.idUsuario.intValue();

        try {
            if (bd != null) {
                bd.execSQL(c);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns idUltimoAviso of the session user's row, or 0 when the row is missing; the filter
     * uses the session id.
     */
    public int getIdAviso(int idUsuario){
        int r = 0;
        try {
            if (bd != null) {
                String[] a = new String[1];
                String c = "SELECT idUltimoAviso FROM usuario WHERE idUsuario=?";
                a[0] = String.valueOf(ApplicationState.usuario.idUsuario.intValue());
                Cursor cursor = bd.rawQuery(c, a);

                if (cursor.moveToFirst()) {
                    do {
                        r = cursor.getInt(0);
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return r;
    }

    /**
     * Saves the last notice id on the session user's row, read back by getIdAviso; addUsu resets
     * it to 0.
     */
    public boolean setAvisos(int idAviso){
        Long idUsuario = ApplicationState.usuario.idUsuario;
        String c = "UPDATE usuario SET idUltimoAviso="+idAviso+" WHERE idUsuario="+ idUsuario.intValue();
        boolean r = true;
        try {
            if (bd != null) {
                bd.execSQL(c);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Stores each blocked group via addUsuarioBloqueadoCache; the result reflects the last one
     * written, and an exception stops the loop with false.
     */
    public boolean addUsuariosBloqueadosCache(ArrayList<GrupoBloqueado> usuarios){
        Boolean r = true;
        try {
            for (int i = 0; i < usuarios.size(); i++) {
                r = addUsuarioBloqueadoCache(usuarios.get(i).getIdGrupo(), usuarios.get(i).getNombreGrupo(),
                                             usuarios.get(i).getFoto());
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Upserts one blocked entry for the session user; name and photo must be non-null as they are
     * escaped before the try.
     */
    public boolean addUsuarioBloqueadoCache(int idGrupo, String pnombre, String pfoto){
        Boolean r = true;

        int idUsuario = ApplicationState.usuario.idUsuario.intValue();
        String nombre = parsearString(pnombre);
        String foto = parsearString(pfoto);

        String insert = "INSERT OR REPLACE INTO usuariosBloqueados (idUsuario, idGrupo, nombre, foto) " +
                        "VALUES (" + idUsuario + "," + idGrupo + ",'" + nombre + "','" + foto + "')";

        try{
            if (bd != null) {
                bd.execSQL(insert);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Lists the session user's blocked entries as id, name and photo.
     */
    public ArrayList<GrupoBloqueado> getUsuariosBloqueadosCache(){
        ArrayList<GrupoBloqueado> r = new ArrayList<GrupoBloqueado>();
        try {
            if (bd != null) {
                String[] a = new String[0];
                String c = "SELECT idGrupo, nombre, foto FROM usuariosBloqueados WHERE idUsuario=" + ApplicationState.usuario.idUsuario.intValue();
                Cursor cursor = bd.rawQuery(c, a);

                if (cursor.moveToFirst()) {
                    do {
                        GrupoBloqueado s = new GrupoBloqueado(cursor.getInt(0), cursor.getString(1), cursor.getString(2));
                        r.add(s);
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return r;
    }

    /**
     * Unblocks one group for the session user only.
     */
    public boolean deleteUsuarioBloqueadoCache(int idGrupo){
        Boolean r = true;

        String insert = "DELETE FROM usuariosBloqueados WHERE idGrupo=" + idGrupo + " AND idUsuario=" + ApplicationState.usuario.idUsuario.intValue();
        try{
            if (bd != null) {
                bd.execSQL(insert);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Removes all blocked entries of the session user.
     */
    public boolean deleteUsuariosBloqueadosCache(){
        Boolean r = true;

        int idUsuario = ApplicationState.usuario.idUsuario.intValue();
        String insert = "DELETE FROM usuariosBloqueados WHERE idUsuario="+idUsuario;
        try{
            if (bd != null) {
                bd.execSQL(insert);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Loads the session user's cached rooms; tiempoMax (index 18) is passed as an int here, and
     * fecha (17) is the expiry written by addSalaCache, which the debug log shows as local time.
     */
    public ArrayList<SalaRadio> getSalasCache(){
        ArrayList<SalaRadio> r = new ArrayList<SalaRadio>();
        try {
            if (bd != null) {
                String[] a = new String[0];
                String c = "SELECT idUsuario, idSala, idWifi, nombreSala, horaInicio, horaFin, esDePago, longitud, latitud, " +
                                  "descripcion, fotoSala, nombreCliente, estilo, numUsuarios, estaDisponible, distancia, esFavorita, " +
                                  "fecha, tiempoMax, versionConfig, tipoCodigoQR, fotoFondo, tipoCategoriaDeSala FROM salas WHERE idUsuario=" +
                                  ApplicationState.usuario.idUsuario.intValue();

                Cursor cursor = bd.rawQuery(c, a);

                if (cursor.moveToFirst()) {
                    do {
                        SalaRadio s = new SalaRadio(cursor.getInt(2), cursor.getInt(1)  ,
                                                    cursor.getString(3),
                                                    Conversiones.convertirEnteroAHora(cursor.getInt(4)),
                                                    Conversiones.convertirEnteroAHora(cursor.getInt(5)),
                                                    (cursor.getInt(6) == 1), cursor.getInt(7) ,
                                                    cursor.getInt(8), cursor.getString(9) ,
                                                    cursor.getString(10), cursor.getString(11),
                                                    cursor.getInt(12) ,cursor.getInt(13) ,
                                                    cursor.getInt(18)    , (cursor.getInt(14) == 1) ,
                                                    cursor.getInt(15),(cursor.getInt(16) == 1),
                                                    cursor.getLong(17) ,cursor.getInt(19),
                                                    Enumerados.TipoCodigoQR.get(cursor.getInt(20)),
                                                    cursor.getString(21),
                                                    Enumerados.TipoCategoriaDeSala.get(cursor.getInt(22)));
                        r.add(s);
                        Log.d("CACHESALAS" , "GET SALA CACHE:"+cursor.getString(3)+" t: "+cursor.getInt(18)+" fechaMax:"+(new Date((long)cursor.getLong(17))).toLocaleString()) ;
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return r;
    }

    /**
     * Returns available rooms first, paid ones ahead and then by distance, followed by unavailable
     * rooms by distance; two queries are run and appended in that order.
     */
    public ArrayList<SalaRadio> getSalasCacheOrdenadas(){
        ArrayList<SalaRadio> r = new ArrayList<SalaRadio>();
        try {
            if (bd != null) {
                String[] a = new String[0];
                String c = "SELECT idUsuario, idSala, idWifi, nombreSala, horaInicio, horaFin, esDePago, longitud, latitud, " +
                           "descripcion, fotoSala, nombreCliente, estilo, numUsuarios, estaDisponible, distancia, esFavorita, " +
                           "fecha, tiempoMax, versionConfig, tipoCodigoQR, fotoFondo, tipoCategoriaDeSala FROM salas WHERE idUsuario=" + ApplicationState.usuario.idUsuario.intValue() +
                           " AND estaDisponible=1 ORDER BY esDePago DESC, distancia";

                Cursor cursor = bd.rawQuery(c, a);

                if (cursor.moveToFirst()) {
                    do {
                        // cursor.isFirst() flags only the first row of each query: the first
                        // available room gets it in one boolean argument, and the first
                        // unavailable room in the other, the rest get false.
                        SalaRadio s = new SalaRadio(cursor.getInt(2), cursor.getInt(1),
                                                    cursor.getString(3),
                                                    Conversiones.convertirEnteroAHora(cursor.getInt(4)),
                                                    Conversiones.convertirEnteroAHora(cursor.getInt(5)),
                                                    (cursor.getInt(6) == 1), cursor.getInt(7),
                                                    cursor.getInt(8), cursor.getString(9),
                                                    cursor.getString(10), cursor.getString(11),
                                                    cursor.getInt(12), cursor.getInt(13),
                                                    cursor.getLong(18), (cursor.getInt(14) == 1),
                                                    cursor.getInt(15), (cursor.getInt(16) == 1),
                                                    cursor.getLong(17), cursor.getInt(19), cursor.isFirst(),
                                                    false, Enumerados.TipoCodigoQR.get(cursor.getInt(20)), cursor.getString(21), Enumerados.TipoCategoriaDeSala.get(cursor.getInt(22)));
                        r.add(s);
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();

                // The same argument array is reused; it is empty because all values are
                // concatenated.
                c = "SELECT idUsuario, idSala, idWifi, nombreSala, horaInicio, horaFin, esDePago, longitud, latitud, " +
                    "descripcion, fotoSala, nombreCliente, estilo, numUsuarios, estaDisponible, distancia, esFavorita, " +
                    "fecha, tiempoMax, versionConfig, tipoCodigoQR, fotoFondo, tipoCategoriaDeSala FROM salas WHERE idUsuario=" + ApplicationState.usuario.idUsuario.intValue() +
                    " AND estaDisponible=0 ORDER BY distancia";

                cursor = bd.rawQuery(c, a);
                if (cursor.moveToFirst()) {
                    do {
                        SalaRadio s = new SalaRadio(cursor.getInt(2), cursor.getInt(1),
                                                    cursor.getString(3),
                                                    Conversiones.convertirEnteroAHora(cursor.getInt(4)),
                                                    Conversiones.convertirEnteroAHora(cursor.getInt(5)),
                                                    (cursor.getInt(6) == 1), cursor.getInt(7),
                                                    cursor.getInt(8), cursor.getString(9),
                                                    cursor.getString(10), cursor.getString(11),
                                                    cursor.getInt(12), cursor.getInt(13),
                                                    cursor.getInt(18), (cursor.getInt(14) == 1),
                                                    cursor.getInt(15), (cursor.getInt(16) == 1),
                                                    cursor.getLong(17), cursor.getInt(19), false,
                                                    cursor.isFirst(), Enumerados.TipoCodigoQR.get(cursor.getInt(20)), cursor.getString(21), Enumerados.TipoCategoriaDeSala.get(cursor.getInt(22)));
                        r.add(s);
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return r;
    }

    /**
     * Upserts a room for the session user with an expiry of now plus tiempoVisible, which is added
     * directly to the current time in milliseconds.
     */
    public boolean addSalaCache(int idSala, int idWifi, String pnombreSala, int horaInicio, int horaFin, int esDePago, int longitud, int latitud,
                                String pdescripcion, String pfotoSala, String pnombreCliente, int estilo, int numUsuarios, long tiempoVisible,
                                int estaDisponible, int distancia, int esFavorita, int versionConfig, int tipoCodQR, String fotoFondo, int tipoCategoriaSala){
        Boolean r = true;

        int idUsuario = ApplicationState.usuario.idUsuario.intValue();
        Date d = new Date();
        // For example tiempoVisible 600000 sets fecha ten minutes after the call, and
        // deleteSalasCache(now) drops the row once that moment passes.
        long fecha = tiempoVisible+d.getTime();
        String nombreSala = parsearString(pnombreSala);
        String descripcion = parsearString(pdescripcion);
        String fotoSala = parsearString(pfotoSala);
        String nombreCliente = parsearString(pnombreCliente);

        // fechaIni and FechaFin are written as 0 on every upsert, so dates stored by setFechasSala
        // are cleared whenever the room is cached again.
        String insert = "INSERT OR REPLACE INTO salas (idUsuario, idSala, idWifi, nombreSala, horaInicio, horaFin, esDePago, longitud, latitud, " +
                        "descripcion, fotoSala, nombreCliente, estilo, numUsuarios, estaDisponible, distancia, esFavorita, fecha, tiempoMax, versionConfig, fechaIni, FechaFin, tipoCodigoQR, fotoFondo, tipoCategoriaDeSala) " +
                        "VALUES (" + idUsuario + "," + idSala + "," + idWifi + ",'" + nombreSala + "'," + horaInicio + "," + horaFin + "," + esDePago +
                        "," + longitud + "," + latitud + ",'" + descripcion + "','" + fotoSala + "','" + nombreCliente + "'," + estilo + "," + numUsuarios +
                        "," + estaDisponible + "," + distancia + "," + esFavorita + "," + fecha + ","+tiempoVisible+","+versionConfig+",0,0,"+tipoCodQR+",'"+parsearValor(fotoFondo)+"',"+tipoCategoriaSala+")";

        try{
            if (bd != null) {
                bd.execSQL(insert);
                Log.d("CACHESALAS" , "sala cache: "+nombreSala +" t: "+tiempoVisible+"s fecha max:"+(new Date(fecha)).toLocaleString());
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Same upsert as the other overload but takes the expiry fecha from the caller instead of
     * computing it, so restoring a row keeps its original expiry.
     */
    public boolean addSalaCache(int idSala, int idWifi, String pnombreSala, int horaInicio, int horaFin, int esDePago, int longitud, int latitud, String pdescripcion,
                                String pfotoSala, String pnombreCliente, int estilo, int numUsuarios, long tiempoVisible, int estaDisponible, int distancia,
                                int esFavorita, int versionConfig, long fecha, int tipoCodQR, String fotoFondo, int tipoCategoriaSala){
        Boolean r = true;

        int idUsuario = ApplicationState.usuario.idUsuario.intValue();
        String nombreSala = parsearString(pnombreSala);
        String descripcion = parsearString(pdescripcion);
        String fotoSala = parsearString(pfotoSala);
        String nombreCliente = parsearString(pnombreCliente);

        String insert = "INSERT OR REPLACE INTO salas (idUsuario, idSala, idWifi, nombreSala, horaInicio, horaFin, esDePago, longitud, latitud, " +
                        "descripcion, fotoSala, nombreCliente, estilo, numUsuarios, estaDisponible, distancia, esFavorita, fecha, tiempoMax, versionConfig, fechaIni, FechaFin, tipoCodigoQR, fotoFondo, tipoCategoriaDeSala) " +
                        "VALUES (" + idUsuario + "," + idSala + "," + idWifi + ",'" + nombreSala + "'," + horaInicio + "," + horaFin + "," + esDePago +
                        "," + longitud + "," + latitud + ",'" + descripcion + "','" + fotoSala + "','" + nombreCliente + "'," + estilo + "," + numUsuarios +
                        "," + estaDisponible + "," + distancia + "," + esFavorita + "," + fecha + ","+tiempoVisible+","+versionConfig+",0,0,"+tipoCodQR+",'"+parsearValor(fotoFondo)+"',"+tipoCategoriaSala+")";
        try{
            if (bd != null) {
                bd.execSQL(insert);
                Log.d("CACHESALAS" , "sala cache: "+nombreSala +" t: "+tiempoVisible+"s fecha max:"+(new Date(fecha)).toLocaleString());
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Caches a whole list through the computed-expiry overload of addSalaCache; the result
     * reflects the last room, and an exception stops the loop with false.
     */
    public boolean addSalasCache(ArrayList<SalaRadio> salas) {
        Boolean r = true;
        int esDePago = 0;
        int esFavorita = 0;
        int estaDisponible = 0;

        try {
            Log.v("CACHESALAS","ADD SALAS CACHE FECHA: " + (new Date()).toGMTString());
            for (int i = 0; i < salas.size(); i++) {
                // The 0/1 flags are reset for each room before the checks below.
                esDePago = 0;
                esFavorita = 0;
                estaDisponible = 0;
                if (salas.get(i).isEsDePago()) {
                    esDePago = 1;
                }
                if (salas.get(i).isEstaDisponible()) {
                    estaDisponible = 1;
                }
                if (salas.get(i).isEsFavorita()) {
                    esFavorita = 1;
                }
                r = addSalaCache(salas.get(i).getIdSala().intValue(), salas.get(i).getIdWifi().intValue(), salas.get(i).getNombre(),
                                 Conversiones.convertirHoraAEntero(salas.get(i).getHoraInicio()) , Conversiones.convertirHoraAEntero(salas.get(i).getHoraFin()),
                                 esDePago, salas.get(i).getLongitud(),salas.get(i).getLatitud(), salas.get(i).getDescripcion(), salas.get(i).getFotoSala(),
                                 salas.get(i).getNombreCliente(), salas.get(i).getEstilo(), salas.get(i).getNumUsuarios(), salas.get(i).getTiempoVisible(),
                                 estaDisponible, salas.get(i).getDistancia(), esFavorita, salas.get(i).getVersionConfig(), salas.get(i).getTipoCodigoQR().valor,
                                 salas.get(i).getFotoFondo(), salas.get(i).getTipoCategoriaDeSala().valor);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Removes cached rooms of every user whose expiry is before fechaActual, for example passing
     * the current time in milliseconds drops all expired rows.
     */
    public boolean deleteSalasCache(long fechaActual) {
        Boolean r = true;

        String insert = "DELETE FROM salas WHERE fecha<" + fechaActual;
        try{
            if (bd != null) {
                bd.execSQL(insert);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Clears every cached room of the session user, expired or not.
     */
    public boolean deleteSalasCache() {
        Boolean r = true;

        int idUsuario = ApplicationState.usuario.idUsuario.intValue();
        String insert = "DELETE FROM salas WHERE idUsuario="+idUsuario;
        try{
            if (bd != null) {
                bd.execSQL(insert);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Updates only the favourite flag of a cached room; the favoritos table is handled separately
     * by addFavoritoCache and deleteFavoritosCache.
     */
    public boolean setFavorita(int idSala, boolean esFavorita){
        int favorita = 0;
        if(esFavorita){
            favorita = 1;
        }
        Long idUsuario = ApplicationState.usuario.idUsuario;
        String c = "UPDATE salas SET esFavorita=" + favorita + " WHERE idUsuario=" + idUsuario.intValue() + " AND idSala="+idSala;
        boolean r = true;
        try {
            if (bd != null) {
                bd.execSQL(c);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Stores start and end times on a cached room; these survive until the next addSalaCache for
     * that room, which writes 0 over them.
     */
    public boolean setFechasSala(long fechaIni, long fechaFin, int idSala){
        Long idUsuario = ApplicationState.usuario.idUsuario;
        String c = "UPDATE salas SET fechaIni=" + fechaIni + ", fechaFin=" + fechaFin + " WHERE idUsuario=" + idUsuario.intValue() + " AND idSala="+idSala;
        boolean r = true;
        try {
            if (bd != null) {
                bd.execSQL(c);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Builds a SrvPdaDatosSala from a cached room, or null when the room is not cached for the
     * session user.
     */
    public SrvPdaDatosSala getDatosSalaCache(int idSala){
        SrvPdaDatosSala s = null;
        try{
            if(bd != null) {
                String[] a = new String[0];
                String c = "SELECT idUsuario, idSala, idWifi, nombreSala, horaInicio, horaFin, esDePago, longitud, latitud, "+
                "descripcion, fotoSala, nombreCliente, estilo, numUsuarios, estaDisponible, distancia, esFavorita, fecha, tiempoMax, versionConfig, fechaIni, fechaFin, tipoCodigoQR " +
                "FROM salas WHERE idUsuario=" + ApplicationState.usuario.idUsuario.intValue() + " AND idSala="+idSala;

                Cursor cursor = bd.rawQuery(c,a);

                if(cursor.moveToFirst()){
                    do{
                        // fechaIni and fechaFin become Dates directly, so the 0 that addSalaCache
                        // writes turns into the epoch; the literal S/F fills one text argument.
                        s = new SrvPdaDatosSala(cursor.getString(11)    , cursor.getString(10)      , cursor.getString(9)       ,
                                                "S/F"                   , new Date(cursor.getLong(20)) , new Date(cursor.getLong(21)), cursor.getInt(12)       ,
                                                (cursor.getInt(16) == 1), cursor.getInt(1)          , cursor.getString(3)       ,
                                                (cursor.getInt(6) == 1) , cursor.getInt(7)          , cursor.getInt(8)          ,
                                                cursor.getLong(18)      , cursor.getInt(19)         , cursor.getString(9)       ,
                                                Enumerados.TipoCodigoQR.get(cursor.getInt(22)));
                    }while(cursor.moveToNext());
                }
                cursor.close();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return s;
    }

    /**
     * Returns the cached room as a SalaRadio, or null when it is not cached for the session user,
     * so callers can use it as a presence test.
     */
    public SalaRadio isSalaenCache(int idSala){
        SalaRadio s = null;
        try{
            if(bd != null) {
                String[] a = new String[0];
                String c = "SELECT idUsuario, idSala, idWifi, nombreSala, horaInicio, horaFin, esDePago, longitud, latitud, "+
                           "descripcion, fotoSala, nombreCliente, estilo, numUsuarios, estaDisponible, distancia, esFavorita, fecha, " +
                           "tiempoMax, versionConfig, tipoCodigoQR, fotoFondo, tipoCategoriaDeSala FROM salas WHERE idUsuario=" +
                           ApplicationState.usuario.idUsuario.intValue() + " AND idSala="+idSala;

                Cursor cursor = bd.rawQuery(c,a);

                if(cursor.moveToFirst()){
                    do{
                        s = new SalaRadio(cursor.getInt(2)    , cursor.getInt(1)      , cursor.getString(3)    ,
                                          Conversiones.convertirEnteroAHora(cursor.getInt(4)) , Conversiones.convertirEnteroAHora(cursor.getInt(5)) ,
                                          (cursor.getInt(6) == 1), cursor.getInt(7) , cursor.getInt(8), cursor.getString(9) ,
                                          cursor.getString(10), cursor.getString(11), cursor.getInt(12) ,cursor.getInt(13) ,
                                          cursor.getInt(18)    , (cursor.getInt(14) == 1) , cursor.getInt(15),
                                          (cursor.getInt(16) == 1), cursor.getLong(17) ,cursor.getInt(19),
                                           Enumerados.TipoCodigoQR.get(cursor.getInt(20)), cursor.getString(21), Enumerados.TipoCategoriaDeSala.get(cursor.getInt(22)));
                    }while(cursor.moveToNext());
                }
                cursor.close();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return s;
    }

    /**
     * Reads a room's configuration, which is shared by all users on the device since the query has
     * no user filter; null when absent.
     */
    public ConfiguracionDeSala getConfiguracionSala(int idSala){
        ConfiguracionDeSala s = null;
        try{
            if(bd != null) {
                String[] a = new String[0];
                String c = "SELECT idSala, tipoConfSala, tienePass, permitirFotosGaleria, permitirComentarios, hashtagTwitter, paginaFacebook, "+
                "likeFacebook, tieneCondicionesGenerales, versionFichero, fichero, versionConfig, urlPublica, urlPrivada, autenticacionPub, autenticacionPriv, descargaZip, tipoFormulario, mostrarMapa, permitirAnonimo FROM configuracionSala WHERE idSala="+idSala;

                Cursor cursor = bd.rawQuery(c,a);

                if(cursor.moveToFirst()){
                    do{
                        // The constructor order is id, config type, public URL, public auth,
                        // private URL, private auth, then the flags, texts, versions, zip flag,
                        // form type, map flag and anonymous flag; integer columns become booleans
                        // by comparing with 1.
                        s = new ConfiguracionDeSala( Long.valueOf(cursor.getInt(0)).longValue() , Enumerados.TipoConfigSala.get(cursor.getInt(1)), cursor.getString(12),
                                                     (cursor.getInt(14) == 1), cursor.getString(13)  ,
                                                     (cursor.getInt(15) == 1), (cursor.getInt(2) == 1),
                                                     (cursor.getInt(3) == 1) , (cursor.getInt(4) == 1) ,
                                                     cursor.getString(5)  , cursor.getString(6)  ,
                                                     cursor.getString(7)  , (cursor.getInt(8) == 1)   ,
                                                     cursor.getInt(9), cursor.getString(10),
                                                     cursor.getInt(11), cursor.getInt(16), Enumerados.TipoFormularioStaff.get(cursor.getInt(17)), (cursor.getInt(18) == 1),
                                                     (cursor.getInt(19) == 1));
                    }while(cursor.moveToNext());
                }
                cursor.close();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return s;
    }

    /**
     * Upserts a room's configuration, converting each boolean to 1/0; text values go through
     * parsearValor, so nulls do not throw here.
     */
    public boolean addConfiguracionSala(int idSala, int tipoConfSala, boolean tienePass, boolean permitirFotosGaleria, boolean permitirComentarios, String hashtagTwitter,
                                  String paginaFacebook, String likeFacebook, boolean tieneCondicionesGenerales, int versionFichero,
                                  String fichero, int versionConfig, String urlPublica, String urlPrivada, boolean autenticacionPub,
                                  boolean autenticacionPriv, boolean pdescargaZip, int tipoFormularioStaff, boolean pmostrarMapa, boolean ppermitirAnonimo){
        Boolean r = true;
        int permitirGaleria = 0;
        int permitirComent = 0;
        int tieneCondiciones = 0;
        int tienePasss = 0;
        int autenticacionPublico = 0;
        int autenticacionPrivado = 0;
        int descargaZip = 0;
        int mostrarMapa = 0;
        int permitirAnonimo = 0;

        if(permitirFotosGaleria){
            permitirGaleria = 1;
        }
        if(permitirComentarios){
            permitirComent = 1;
        }
        if(tieneCondicionesGenerales){
            tieneCondiciones = 1;
        }
        if(tienePass){
            tienePasss = 1;
        }
        if(autenticacionPub){
            autenticacionPublico = 1;
        }
        if(autenticacionPriv){
            autenticacionPrivado = 1;
        }
        if(pdescargaZip){
            descargaZip = 1;
        }
        if(pmostrarMapa){
            mostrarMapa = 1;
        }
        if(ppermitirAnonimo){
            permitirAnonimo = 1;
        }

        // tipoConfSala and tipoFormularioStaff are written as raw ints, matched back to enums by
        // getConfiguracionSala.
        String insert = "INSERT OR REPLACE INTO configuracionSala (idSala, tipoConfSala, tienePass, permitirFotosGaleria, permitirComentarios, hashtagTwitter, paginaFacebook, likeFacebook, " +
                        "tieneCondicionesGenerales, versionFichero, fichero, versionConfig, urlPublica, urlPrivada, autenticacionPub, autenticacionPriv, descargaZip, tipoFormulario, mostrarMapa, permitirAnonimo) " +
                        "VALUES ("+idSala+","+tipoConfSala+","+tienePasss+","+permitirGaleria+","+permitirComent+",'"+parsearValor(hashtagTwitter)+"','"+parsearValor(paginaFacebook)+"','"+parsearValor(likeFacebook)+"',"+tieneCondiciones+","+versionFichero+",'"+
                        parsearValor(fichero)+"',"+versionConfig+",'"+parsearValor(urlPublica)+"','"+parsearValor(urlPrivada)+"',"+autenticacionPublico+","+autenticacionPrivado+","+descargaZip+","+tipoFormularioStaff+","+mostrarMapa+","+permitirAnonimo+")";

        try{
            if (bd != null) {
                Log.d("SPOTLINKER" , "insertarConfigSala");
                bd.execSQL(insert);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Resets descargaZip to 0 for the room, so getConfiguracionSala then reports no pending zip
     * download.
     */
    public boolean setDescargadoOk(long idSala){
        String c = "UPDATE configuracionSala SET descargaZip=0 WHERE idSala=" + idSala;
        boolean r = true;
        try {
            if (bd != null) {
                bd.execSQL(c);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Reads a room's conditions; the last constructor argument is fixed to false, since acceptance
     * lives in aceptacionCondiciones and is read by getAceptacionCondiciones.
     */
    public CondicionesDeSala getCondicionesSala(int idSala){
        CondicionesDeSala s = null;
        try{
            if(bd != null) {
                String[] a = new String[0];
                String c = "SELECT idSala, idCondiciones, texto, textoCorto, url, dejarEntrar FROM condicionesSala WHERE idSala="+idSala;

                Cursor cursor = bd.rawQuery(c,a);

                if(cursor.moveToFirst()){
                    do{
                        s = new CondicionesDeSala(Long.valueOf(cursor.getInt(0)), cursor.getInt(1), cursor.getString(2),
                                                  cursor.getString(3), cursor.getString(4), (cursor.getInt(5) == 1), false);
                    }while(cursor.moveToNext());
                }
                cursor.close();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return s;
    }

    /**
     * True only when the session user's acceptance row for the room holds 1; it does not test bd,
     * so with no open database the exception lands in the catch and false is returned.
     */
    public boolean getAceptacionCondiciones(int idSala){
        boolean r = false;
        int idUsuario = ApplicationState.usuario.idUsuario.intValue();
        try{
            String[] a = new String[0];
            String c = "SELECT aceptadas FROM aceptacionCondiciones WHERE idUsuario="+idUsuario+" AND idSala="+idSala;

            Cursor cursor = bd.rawQuery(c , a);
            if(cursor.moveToFirst()){
                do{
                    if(cursor.getInt(0) == 1){
                        r = true;
                    }
                    else{
                        r = false;
                    }
                }while(cursor.moveToNext());
            }
            cursor.close();
        }
        catch ( Exception ex ){
            ex.printStackTrace();
        }
        return r;
    }

    /**
     * Returns the stored room password for the session user, or an empty string when none exists;
     * like getAceptacionCondiciones it relies on the catch when bd is null.
     */
    public String getContrasenaSala(int idSala){
        String r = "";
        int idUsuario = ApplicationState.usuario.idUsuario.intValue();
        try{
            String[] a = new String[0];
            String c = "SELECT pass FROM passSala WHERE idUsuario="+idUsuario+" AND idSala="+idSala;
            Cursor cursor = bd.rawQuery(c,a);
            if(cursor.moveToFirst()){
                do{
                    r = cursor.getString(0);
                }while(cursor.moveToNext());
            }
            cursor.close();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return r;
    }

    /**
     * Writes the room conditions and the session user's acceptance state as two separate
     * statements; if the first fails the second is skipped, and there is no transaction, so a
     * failure of the second leaves the first in place.
     */
    public boolean addCondicionesSala(int idSala, long idCondiciones, String ptexto, String ptextoCorto, String url, boolean dejarEntrar, boolean estanAceptadas){
        Boolean r = true;

        int idUsuario = ApplicationState.usuario.idUsuario.intValue();
        int dejaEntrar = 0;
        int aceptadas = 0;
        if(dejarEntrar){
            dejaEntrar = 1;
        }
        if(estanAceptadas){
            aceptadas = 1;
        }
        // texto and textoCorto are escaped before the try and must be non-null; url goes through
        // parsearValor.
        String texto = parsearString(ptexto);
        String textoCorto = parsearString(ptextoCorto);

        String insert = "INSERT OR REPLACE INTO condicionesSala (idSala, idCondiciones, texto, textoCorto, url, dejarEntrar) " +
                        "VALUES ("+idSala+","+idCondiciones+",'"+texto+"','"+textoCorto+"','"+parsearValor(url)+"',"+dejaEntrar+")";

        String insert2 = "INSERT OR REPLACE INTO aceptacionCondiciones (idUsuario, idSala, aceptadas) " +
                         "VALUES ("+idUsuario+","+idSala+","+aceptadas+")";

        try{
            if (bd != null) {
                Log.d("SPOTLINKER", "insertarCondicionesSala");
                bd.execSQL(insert);
                bd.execSQL(insert2);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Upserts only the acceptance row; r starts false and turns true after execSQL, so a closed
     * database reports false.
     */
    public boolean setCondicionesAceptadas(int idSala, boolean estanAceptadas){
        Boolean r = false;
        int aceptadas = 0;
        if(estanAceptadas){
            aceptadas = 1;
        }
        String c = "INSERT OR REPLACE INTO aceptacionCondiciones (idSala, idUsuario, aceptadas) " +
                   "VALUES("+idSala+","+ApplicationState.usuario.idUsuario.intValue()+","+aceptadas+")";
        try{
            if(bd != null){
                bd.execSQL(c);
                r = true;
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return r;
    }

    /**
     * Upserts the session user's password for a room; r is true only when the statement ran.
     */
    public boolean addContrasenaSala(int idSala, String pass){
        Boolean r = false;
        String c = "INSERT OR REPLACE INTO passSala (idSala, idUsuario, pass) " +
                   "VALUES ("+idSala+","+ApplicationState.usuario.idUsuario.intValue()+",'"+(pass == null ? null : parsearString(pass))+"')";
        try{
            if(bd != null){
                bd.execSQL(c);
                r = true;
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return r;
    }

    /**
     * Removes the session user's stored password for one room.
     */
    public boolean deleteContrasenaSala(int idSala){
        Boolean r = true;

        int idUsuario = ApplicationState.usuario.idUsuario.intValue();
        String insert = "DELETE FROM passSala WHERE idUsuario="+idUsuario+" AND idSala="+ idSala;
        try{
            if (bd != null) {
                bd.execSQL(insert);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Upserts one person present in a room. The object's text fields are escaped in place, so the
     * caller's DatosUsuarioEnSala keeps doubled quotes afterwards.
     */
    public boolean addUsuarioSala(DatosUsuarioEnSala usuario, int idSala){
        Boolean r = false;
        usuario.alias = parsearString(usuario.alias);
        usuario.foto = parsearString(usuario.foto);
        usuario.nombreUsuario = parsearString(usuario.nombreUsuario);
        usuario.empresaUsuario = parsearString(usuario.empresaUsuario);
        usuario.cargoUsuario = parsearString(usuario.cargoUsuario);

        // Both dates are read with getTime() while the string is built, before the try, so a null
        // fechaEntrada or fechaEntradaEnDispositivo throws to the caller; addUsuariosSala catches
        // that.
        String c = "INSERT OR REPLACE INTO usuariosSala (idSala, alias, foto, nombre, empresa, cargo, " +
                                                        "perfilVisible, idEntrada, fechaEntrada, strfechaEntrada, tiempoEnSeg, fechaDispositivo, strfechaDispositivo, tipoEntradaSala, tipoStaff)" +
                   " VALUES ("+idSala+",'"+usuario.alias+"','"+usuario.foto+"','"+usuario.nombreUsuario+"','"+usuario.empresaUsuario+"','"+usuario.cargoUsuario
                   +"',"+usuario.perfilVisible+","+usuario.idEntrada+","+usuario.fechaEntrada.getTime()+
                   ",'"+parsearValor(usuario.fechaEntradaStr)+"',"+usuario.tiempoEnSeg+","+usuario.fechaEntradaEnDispositivo.getTime()+",'"+parsearValor(usuario.fechaEntradaEnDispositivoStr)+"',"+usuario.tipoEntradaSala+","+usuario.tipoStaff+")";
        try{
            if(bd != null){
                bd.execSQL(c);
                r = true;
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return r;
    }

    /**
     * Adds each person through addUsuarioSala; the result reflects the last one, and an exception
     * ends the loop with false while earlier rows stay.
     */
    public boolean addUsuariosSala(int idSala, ArrayList<DatosUsuarioEnSala> lista){
        Boolean r = true;
        try{
            for(int i = 0; i < lista.size(); i++){
                r = addUsuarioSala(lista.get(i), idSala);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Removes everyone cached for a room, for all users.
     */
    public boolean delUsuarios(int idSala){
        Boolean r = true;
        String insert = "DELETE FROM usuariosSala WHERE idSala="+idSala;
        try{
            if (bd != null) {
                bd.execSQL(insert);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Lists the people cached for a room, highest idEntrada first; index 8 (text date) is passed
     * before index 7 (millisecond date) to match the constructor.
     */
    public ArrayList<DatosUsuarioEnSala> getUsuariosSala(int idSala){
        ArrayList<DatosUsuarioEnSala> r = new ArrayList<DatosUsuarioEnSala>();
        try {
            if (bd != null) {
                String[] a = new String[0];
                String c = "SELECT alias, foto, nombre, empresa, cargo, perfilVisible, idEntrada, fechaEntrada, strfechaEntrada, tiempoEnSeg, fechaDispositivo, strfechaDispositivo, tipoEntradaSala, tipoStaff FROM usuariosSala WHERE idSala="+idSala+" ORDER BY idEntrada DESC";
                Cursor cursor = bd.rawQuery(c, a);
                if(cursor.moveToFirst()){
                    do{
                        DatosUsuarioEnSala s = new DatosUsuarioEnSala( cursor.getString(0), cursor.getString(1),
                                                                       cursor.getString(2), cursor.getString(3),
                                                                       cursor.getString(4), cursor.getInt(5), cursor.getInt(6),
                                                                       cursor.getString(8), cursor.getLong(7),
                                                                       cursor.getLong(9), cursor.getLong(10), cursor.getString(11), cursor.getInt(12), cursor.getInt(13));
                        r.add(s);
                    }while(cursor.moveToNext());
                }
                cursor.close();
            }
        }
        catch ( Exception ex ) {
            ex.printStackTrace();
        }
        return r;
    }

    /**
     * Same as getUsuariosSala but limited to the five highest entry ids.
     */
    public ArrayList<DatosUsuarioEnSala> getUltimosUsuariosSala(int idSala){
        ArrayList<DatosUsuarioEnSala> r = new ArrayList<DatosUsuarioEnSala>();
        try {
            if (bd != null) {
                String[] a = new String[0];
                String c = "SELECT alias, foto, nombre, empresa, cargo, perfilVisible, idEntrada, fechaEntrada, strfechaEntrada, tiempoEnSeg, fechaDispositivo, strfechaDispositivo, tipoEntradaSala, tipoStaff FROM usuariosSala WHERE idSala="+idSala+" ORDER BY idEntrada DESC LIMIT 5";
                Cursor cursor = bd.rawQuery(c, a);
                if(cursor.moveToFirst()){
                    do{
                        DatosUsuarioEnSala s = new DatosUsuarioEnSala( cursor.getString(0), cursor.getString(1),
                                                                       cursor.getString(2), cursor.getString(3),
                                                                       cursor.getString(4), cursor.getInt(5), cursor.getInt(6),
                                                                       cursor.getString(8), cursor.getLong(7),
                                                                       cursor.getLong(9), cursor.getLong(10) , cursor.getString(11), cursor.getInt(12), cursor.getInt(13));
                        r.add(s);
                    }while(cursor.moveToNext());
                }
                cursor.close();
            }
        }
        catch ( Exception ex ) {
            ex.printStackTrace();
        }
        return r;
    }

    /**ADMIN SALAS */
    public boolean addAdminSalaCache(int idSala, int idWifi, String pnombreSala, int horaInicio, int horaFin, int esDePago, int longitud, int latitud,
                                     String pdescripcion, String pfotoSala, String pnombreCliente, int estilo, int numUsuarios, long tiempoVisible, int estaDisponible,
                                     int distancia, int esFavorita, int versionConfig, int tipoCodigoQR, String fotoFondo, int tipoCategoriaDeSala){
        // Upserts a room into the session user's admin list with expiry now plus tiempoVisible in
        // milliseconds, like addSalaCache; the four escaped texts must be non-null.
        Boolean r = true;
        int idUsuario = ApplicationState.usuario.idUsuario.intValue();
        Date d = new Date();
        long fecha = tiempoVisible+d.getTime();
        String nombreSala = parsearString(pnombreSala);
        String descripcion = parsearString(pdescripcion);
        String fotoSala = parsearString(pfotoSala);
        String nombreCliente = parsearString(pnombreCliente);

        String insert = "INSERT OR REPLACE INTO adminSalas (idUsuario, idSala, idWifi, nombreSala, horaInicio, horaFin, esDePago, longitud, latitud, " +
                        "descripcion, fotoSala, nombreCliente, estilo, numUsuarios, estaDisponible, distancia, esFavorita, fecha, tiempoMax, versionConfig, tipoCodigoQR, fotoFondo, tipoCategoriaDeSala) " +
                        "VALUES (" + idUsuario + "," + idSala + "," + idWifi + ",'" + nombreSala + "'," + horaInicio + "," + horaFin + "," + esDePago +
                        "," + longitud + "," + latitud + ",'" + descripcion + "','" + fotoSala + "','" + nombreCliente + "'," + estilo + "," + numUsuarios +
                        "," + estaDisponible + "," + distancia + "," + esFavorita + "," + fecha + ","+tiempoVisible+","+versionConfig+","+tipoCodigoQR+",'"+parsearValor(fotoFondo)+"',"+tipoCategoriaDeSala+")";
        try{
            if (bd != null) {
                bd.execSQL(insert);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Caches the admin rooms one by one through addAdminSalaCache, converting flags to 0/1; the
     * result reflects the last room written.
     */
    public boolean addAdminSalasCache(ArrayList<SalaRadio> salas){
        Boolean r = true;

        try{
            int esDePago = 0;
            int esFavorita = 0;
            int estaDisponible = 0;

            for(int i = 0; i < salas.size(); i++){
                esDePago = 0;
                esFavorita = 0;
                estaDisponible = 0;
                if(salas.get(i).isEsDePago()){
                    esDePago = 1;
                }
                if(salas.get(i).isEstaDisponible()){
                    estaDisponible = 1;
                }
                if(salas.get(i).isEsFavorita()){
                    esFavorita = 1;
                }
                r = addAdminSalaCache(salas.get(i).getIdSala().intValue(), salas.get(i).getIdWifi().intValue(), salas.get(i).getNombre(), Conversiones.convertirHoraAEntero(salas.get(i).getHoraInicio()),
                                      Conversiones.convertirHoraAEntero(salas.get(i).getHoraFin()), esDePago,salas.get(i).getLongitud() , salas.get(i).getLatitud(),
                                      salas.get(i).getDescripcion(),salas.get(i).getFotoSala(),salas.get(i).getNombreCliente(),salas.get(i).getEstilo(),
                                      salas.get(i).getNumUsuarios(),salas.get(i).getTiempoVisible(),estaDisponible,salas.get(i).getDistancia(),esFavorita,
                                      salas.get(i).getVersionConfig(), salas.get(i).getTipoCodigoQR().valor, salas.get(i).getFotoFondo(), salas.get(i).getTipoCategoriaDeSala().valor);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Clears the session user's admin rooms.
     */
    public boolean deleteAdminSalasCache(){
        Boolean r = true;

        int idUsuario = ApplicationState.usuario.idUsuario.intValue();
        String insert = "DELETE FROM adminSalas WHERE idUsuario="+idUsuario;
        try{
            if(bd != null){
                bd.execSQL(insert);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Loads the session user's admin rooms sorted by name, with the same column mapping as
     * getSalasCache.
     */
    public ArrayList<SalaRadio> getAdminSalasCache(){
        ArrayList<SalaRadio> r = new ArrayList<SalaRadio>();
        try {
            if (bd != null) {
                String[] a = new String[0];
                String c = "SELECT idUsuario, idSala, idWifi, nombreSala, horaInicio, horaFin, esDePago, longitud, latitud, " +
                           "descripcion, fotoSala, nombreCliente, estilo, numUsuarios, estaDisponible, distancia, esFavorita, " +
                           "fecha, tiempoMax, versionConfig, tipoCodigoQR, fotoFondo, tipoCategoriaDeSala FROM adminSalas WHERE idUsuario=" +
                           ApplicationState.usuario.idUsuario.intValue()+" ORDER BY nombreSala";

                Cursor cursor = bd.rawQuery(c, a);

                if (cursor.moveToFirst()) {
                    do {
                        SalaRadio s = new SalaRadio(cursor.getInt(2), cursor.getInt(1)  , cursor.getString(3)    ,
                                                    Conversiones.convertirEnteroAHora(cursor.getInt(4)),
                                                    Conversiones.convertirEnteroAHora(cursor.getInt(5)),
                                                    (cursor.getInt(6) == 1), cursor.getInt(7) , cursor.getInt(8),
                                                    cursor.getString(9) , cursor.getString(10), cursor.getString(11),
                                                    cursor.getInt(12)   , cursor.getInt(13)   , cursor.getInt(18)   ,
                                                    (cursor.getInt(14) == 1), cursor.getInt(15), (cursor.getInt(16) == 1) ,
                                                    cursor.getLong(17), cursor.getInt(19), Enumerados.TipoCodigoQR.get(cursor.getInt(20)), cursor.getString(21), Enumerados.TipoCategoriaDeSala.get(cursor.getInt(22)));
                        r.add(s);
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return r;
    }

    /**
     * True when the session user has any admin room; LIMIT 1 means only existence is checked, and
     * the selected columns are never read.
     */
    public boolean esAdminSalasCache(){
        boolean r = false;
        try {
            if(bd != null) {
                String[] a = new String[0];
                String c = "SELECT idUsuario, idSala, idWifi, nombreSala, horaInicio, horaFin, esDePago, longitud, latitud, " +
                                  "descripcion, fotoSala, nombreCliente, estilo, numUsuarios, estaDisponible, distancia, esFavorita, " +
                                  "fecha, tiempoMax, versionConfig FROM adminSalas WHERE idUsuario=" + ApplicationState.usuario.idUsuario.intValue() +" ORDER BY nombreSala LIMIT 1";

                Cursor cursor = bd.rawQuery(c, a);

                if (cursor.moveToFirst()) {
                    r = true;
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return r;
    }

    /**
     * Returns a SalaRadio holding only the stored longitude and latitude of an admin room, or null
     * when the room is not in the list.
     */
    public SalaRadio getAdminSalaPosition(int idSala){
        SalaRadio s = null;
        try{
            if(bd != null) {
                String[] a = new String[0];
                String c = "SELECT idUsuario, longitud, latitud FROM adminSalas WHERE idUsuario=" + ApplicationState.usuario.idUsuario.intValue() + " AND idSala="+idSala;

                Cursor cursor = bd.rawQuery(c,a);

                if(cursor.moveToFirst()){
                    do{
                        s = new SalaRadio();
                        s.setLongitud(cursor.getInt(1));
                        s.setLatitud(cursor.getInt(2));
                    }while(cursor.moveToNext());
                }
                cursor.close();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return s;
    }

    /**
     * Stores coordinates as integers scaled by 100000 and truncated, for example latitude
     * 40.416789 becomes 4041678; getAdminSalaPosition returns these scaled values.
     */
    public boolean setPosicionAdminSala(int idSala, double latitud, double longitud){
        Double aux = 100000*latitud;
        int latInt = aux.intValue();
        aux = 100000*longitud;
        int longiInt = aux.intValue();

        Long idUsuario = ApplicationState.usuario.idUsuario;
        String c = "UPDATE adminSalas SET latitud=" + latInt + ", longitud="+longiInt+" WHERE idUsuario=" + idUsuario.intValue() +
                   " AND idSala="+idSala;

        boolean r = true;
        try {
            if (bd != null) {
                bd.execSQL(c);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**AGENDA*/
    public ArrayList<ContactoAgenda> getContactos(Activity actividad){
        // Loads the session user's contacts sorted by name without case, passing the string-array
        // resource to each ContactoAgenda; an empty list results if the resource lookup or the
        // query fails.
        ArrayList<ContactoAgenda> r = new ArrayList<ContactoAgenda>();

        try {
            // The resource is read before checking bd, so the Activity must be usable even when
            // the database is closed.
            String[] expectativas = actividad.getResources().getStringArray(R.array.espectativas);
            if (bd != null) {
                String[] a = new String[0];
                String c = "SELECT idSala, alias, foto, nombre, apellidos, fecha, verMasDatos, idNivel, idGrupo, idEspectativas, " +
                           "idContacto, notas, numTarjetasRecibidas, numTarjetasEnviadas FROM agenda WHERE idUsuario=" +
                           ApplicationState.usuario.idUsuario.intValue() + " ORDER BY nombre COLLATE NOCASE";
                Cursor cursor = bd.rawQuery(c, a);
                if (cursor.moveToFirst()) {
                    do {
                        // Column 5 holds milliseconds and becomes a Date; verMasDatos becomes a
                        // boolean by comparing with 1; tarjetas enviadas (13) is passed before
                        // recibidas (12).
                        ContactoAgenda s = new ContactoAgenda(cursor.getString(1), cursor.getString(2), cursor.getString(3),
                                                              cursor.getString(4), cursor.getInt(0), (new Date(cursor.getLong(5))),
                                                              (cursor.getInt(6) == 1), cursor.getInt(7), cursor.getString(9),
                                                              cursor.getInt(10), cursor.getString(11), cursor.getInt(13),
                                                              cursor.getInt(12), cursor.getInt(8), expectativas);
                        r.add(s);
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return r;
    }

    public ArrayList<ContactoAgenda> getContactos(Activity actividad, int tipo){
        // Same as getContactos but only contacts whose idGrupo equals tipo.
        ArrayList<ContactoAgenda> r = new ArrayList<ContactoAgenda>();

        try {
            String[] expectativas = actividad.getResources().getStringArray(R.array.espectativas);
            if (bd != null) {
                String[] a = new String[0];
                String c = "SELECT idSala, alias, foto, nombre, apellidos, fecha, verMasDatos, idNivel, idGrupo, idEspectativas, " +
                        "idContacto, notas, numTarjetasRecibidas, numTarjetasEnviadas FROM agenda WHERE idUsuario=" +
                        ApplicationState.usuario.idUsuario.intValue() + " AND idGrupo="+tipo+" ORDER BY nombre COLLATE NOCASE";
                Cursor cursor = bd.rawQuery(c, a);
                if (cursor.moveToFirst()) {
                    do {
                        ContactoAgenda s = new ContactoAgenda( cursor.getString(1) , cursor.getString(2)  ,
                                                               cursor.getString(3), cursor.getString(4)  ,
                                                               cursor.getInt(0)   , (new Date( (cursor.getLong(5))  )) ,
                                                               (cursor.getInt(6) == 1)  , cursor.getInt(7)                ,
                                                               cursor.getString(9), cursor.getInt(10)                     ,
                                                               cursor.getString(11) , cursor.getInt(13)                   ,
                                                               cursor.getInt(12) , cursor.getInt(8), expectativas);
                        r.add(s);
                    }
                    while(cursor.moveToNext());
                }
                cursor.close();
            }
        } catch ( Exception ex ) {
            ex.printStackTrace();
        }
        return r;
    }

    /**
     * Upserts one contact for the session user; fecha.getTime() and the escaped name, surnames and
     * notes are evaluated before the try, so nulls there throw to the caller.
     */
    public boolean addContactoCache(int idSala, String palias, String foto, String pnombre, String pApellidos, Date fecha,
                                     int verMasDatos, int idNivel, String idEspectativas, int idContacto, String pnotas,
                                     int tarjetasRecibidas, int tarjetasEnviadas, int idGrupo){
        Boolean r = true;

        int idUsuario = ApplicationState.usuario.idUsuario.intValue();
        String nombre = parsearString(pnombre);
        String apellidos = parsearString(pApellidos);
        String notas = parsearString(pnotas);

        String insert = "INSERT OR REPLACE INTO agenda (idUsuario, idSala, alias, foto, nombre, apellidos, fecha, verMasDatos, idNivel, idEspectativas, " +
                "idContacto, notas, numTarjetasRecibidas, numTarjetasEnviadas, idGrupo) " +
                "VALUES (" + idUsuario + "," + idSala + ",'" + parsearValor(palias) + "','" + parsearValor(foto) + "','" + nombre + "','" + apellidos + "'," +
                fecha.getTime() + "," + verMasDatos + "," + idNivel + ",'" + parsearValor(idEspectativas) + "'," + idContacto +
                ",'" + notas + "'," + tarjetasRecibidas + "," + tarjetasEnviadas + ","+idGrupo+")";

        try{
            if (bd != null) {
                bd.execSQL(insert);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Stores each ContactoAgenda through the single-contact overload, turning verMasDatos into
     * 1/0; the result reflects the last contact written.
     */
    public boolean addContactoCache(ArrayList<ContactoAgenda> contactos){
        Boolean r = true;
        int verMas = 0;

        try{
            for(int i = 0; i < contactos.size(); i++){
                verMas = 0;
                if(contactos.get(i).verMasDatos){
                    verMas = 1;
                }
                r = addContactoCache(contactos.get(i).idSala, contactos.get(i).alias, contactos.get(i).foto, contactos.get(i).nombre,
                                     contactos.get(i).apellidos, contactos.get(i).fecha, verMas, contactos.get(i).idNivel,
                                     contactos.get(i).idsEspectativas, contactos.get(i).idContacto, contactos.get(i).notas,
                                     contactos.get(i).numTarjetasRec, contactos.get(i).numTarjetasEnv, contactos.get(i).idGrupo);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Updates the editable fields of a contact matched by alias; the user id is written as a
     * quoted literal in the WHERE clause.
     */
    public boolean setContactoCache(String palias, String pnombre, String pApellidos, int idNivel, String pnotas, int idGrupo){
        Boolean r = true;

        int idUsuario = ApplicationState.usuario.idUsuario.intValue();
        String nombre = parsearString(pnombre);
        String apellidos = parsearString(pApellidos);
        String notas = parsearString(pnotas);

        String insert = "UPDATE agenda SET nombre='" + nombre + "', apellidos='" + apellidos +
                "', idNivel=" + idNivel + ",notas='" + notas +"', idGrupo="+idGrupo+
                " WHERE idUsuario='" + idUsuario + "' and alias='" + parsearValor(palias)+"'";

        try{
            if (bd != null) {
                bd.execSQL(insert);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * True when the session user has a contact with this alias.
     */
    public boolean estaEnAgenda(String alias){
        Boolean r = false;
        try{
            if(bd != null){
                String[] a = new String[0];
                String c = "SELECT alias FROM agenda WHERE idUsuario="+ApplicationState.usuario.idUsuario.intValue()+
                           " AND alias='"+parsearValor(alias)+"'";

                Cursor cursor = bd.rawQuery(c,a);
                if(cursor.moveToFirst()){
                    do{
                        r = true;
                    }
                    while(cursor.moveToNext());
                }
                cursor.close();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return r;
    }

    /**
     * Removes all contacts of the session user.
     */
    public boolean deleteContactos() {
        Boolean r = true;

        int idUsuario = ApplicationState.usuario.idUsuario.intValue();
        String insert = "DELETE FROM agenda WHERE idUsuario="+idUsuario;
        try{
            if (bd != null) {
                bd.execSQL(insert);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Removes one contact of the session user by alias.
     */
    public boolean delContacto(String alias){
        Boolean r = true;

        int idUsuario = ApplicationState.usuario.idUsuario.intValue();
        String insert = "DELETE FROM agenda WHERE idUsuario="+idUsuario+" AND alias='"+parsearValor(alias)+"'";
        try{
            if (bd != null) {
                bd.execSQL(insert);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Returns the stored agenda sync marker for the session user, or -1 when no row exists or bd
     * is closed, which lets callers tell "never stored" from a stored 0.
     */
    public int getidUltimaModificacionAgenda(){
        int r = -1;
        try{
            if(bd != null){
                String[] a = new String[0];
                String c = "SELECT idUltimaModificacion FROM sincronizacionAgenda WHERE idUsuario="+ApplicationState.usuario.idUsuario.intValue();
                Cursor cursor = bd.rawQuery(c,a);
                if(cursor.moveToFirst()){
                    do{
                        r = cursor.getInt(0);
                    }
                    while(cursor.moveToNext());
                }
                cursor.close();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return r;
    }

    /**
     * Upserts the session user's sync marker read back by getidUltimaModificacionAgenda.
     */
    public boolean addUltimaModificacionAgenda(int num){
        Boolean r= true;
        int idUsuario = ApplicationState.usuario.idUsuario.intValue();
        String insert = "INSERT OR REPLACE INTO sincronizacionAgenda (idUsuario, idUltimaModificacion)" +
                " VALUES ("+idUsuario+","+num+")";
        try{
            if(bd != null){
                bd.execSQL(insert);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Loads the whole expectativas table, with no user filter, as id, category and element
     * triples.
     */
    public ArrayList<Expectativa> getExpectativas(){
        ArrayList<Expectativa> r = new ArrayList<Expectativa>();
        try{
            if(bd != null){
                String[] a = new String[0];
                String c = "SELECT idExpectativa, idCategoria, idElemento FROM expectativas";
                Cursor cursor = bd.rawQuery(c,a);
                if(cursor.moveToFirst()){
                    do{
                        Expectativa s = new Expectativa(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2));
                        r.add(s);
                    }
                    while(cursor.moveToNext());
                }
                cursor.close();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return r;

    }

    /**
     * Replaces the stored expectativas string of one contact; no matching alias means no change
     * and true.
     */
    public boolean setEspectativasContactoCache(String idExpectativas, String pAlias){
        Boolean r = true;

        int idUsuario = ApplicationState.usuario.idUsuario.intValue();

        String insert = "UPDATE agenda SET idEspectativas='" + parsearValor(idExpectativas) + "' WHERE idUsuario='" + idUsuario + "' and alias='" + parsearValor(pAlias)+"'";

        try{
            if (bd != null) {
                bd.execSQL(insert);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Returns the expectativas string of the first matching contact, closing the cursor before the
     * early return, or "" when none matches; the Activity argument is not read.
     */
    public String getExpectativasContacto(Activity actividad, String alias){
        try{
            if(bd != null){
                String[] a = new String[0];
                String c = "SELECT idEspectativas FROM agenda WHERE idUsuario="+ApplicationState.usuario.idUsuario.intValue()+" AND alias='"+parsearValor(alias)+"'";

                Cursor cursor = bd.rawQuery(c,a);
                if(cursor.moveToFirst()){
                    String r = cursor.getString(0);
                    cursor.close();
                    return r;
                }
                cursor.close();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return "";
    }

    //Notificaciones

    public ArrayList<Notificacion> getNotificaciones(){
        // Loads the session user's notifications newest first; the stored millisecond time is
        // passed both as a Date and as the raw long, and type codes go through the Enumerados
        // lookups.
        ArrayList<Notificacion> r = new ArrayList<Notificacion>();
        try{
            if(bd != null){
                String[] a = new String[0];
                String c = "SELECT idNotificacion, tipoNotificacion, mensaje, fecha, masDatos, alias, foto, nombre, apellidos, tipoPerfilVisible, idSalaDesde " +
                           "FROM notificaciones WHERE idUsuario="+ApplicationState.usuario.idUsuario.intValue()+" ORDER BY fecha DESC";

                Cursor cursor = bd.rawQuery(c,a);
                if(cursor.moveToFirst()){
                    do{
                        Notificacion s = new Notificacion(cursor.getInt(0), Enumerados.TipoPush.get(cursor.getInt(1)), cursor.getString(2),
                                                          new Date(cursor.getLong(3)), cursor.getString(4), cursor.getString(5),
                                                          cursor.getString(6), cursor.getString(7), cursor.getString(8),
                                                          Enumerados.TipoPerfil.get(cursor.getInt(9)), cursor.getInt(10), cursor.getLong(3));
                        r.add(s);
                    }
                    while(cursor.moveToNext());
                }
                cursor.close();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return r;

    }

    /**
     * Upserts one notification for the session user; message, alias, photo, name and surnames are
     * escaped before the try and must be non-null, and pFecha must be non-null for getTime().
     */
    public boolean addNotificacionCache(int pIdNotif, Enumerados.TipoPush pTipoNotif, String pMensaje, Date pFecha, String pMasDatos,
                                         String pAlias, String pFoto, String pNombre, String pApellidos, int pTipoPerfilVisible, int pIdSalaDesde){
        Boolean r = true;
        int idUsuario = ApplicationState.usuario.idUsuario.intValue();

        String nombre = parsearString(pNombre);
        String apellidos = parsearString(pApellidos);
        String mensaje = parsearString(pMensaje);
        String alias = parsearString(pAlias);
        String foto = parsearString(pFoto);

        String insert = "INSERT OR REPLACE INTO notificaciones (idUsuario, idNotificacion, tipoNotificacion, mensaje, fecha, " +
                        "masDatos, alias, foto, nombre, apellidos, tipoPerfilVisible, idSalaDesde) "+
                        "VALUES ("+idUsuario+","+pIdNotif+","+pTipoNotif.valor+",'"+mensaje+"',"+pFecha.getTime()+",'"+parsearValor(pMasDatos)+"','"+alias
                                 +"','"+foto+"','"+nombre+"','"+apellidos+"',"+pTipoPerfilVisible+","+pIdSalaDesde+")";
        try{
            if(bd != null){
                bd.execSQL(insert);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Writes each notification through addNotificacionCache using its public fields and the enum's
     * valor; the result reflects the last one, and an exception ends the loop with false.
     */
    public boolean addNotifiacionCache(ArrayList<Notificacion> notificaciones){
        Boolean r = true;

        try{
            for(int i = 0; i < notificaciones.size(); i++){
                r = addNotificacionCache(notificaciones.get(i).idNotif, notificaciones.get(i).tipoNotif, notificaciones.get(i).mensaje,
                                         notificaciones.get(i).fecha, notificaciones.get(i).masDatos, notificaciones.get(i).alias,
                                         notificaciones.get(i).foto, notificaciones.get(i).nombre, notificaciones.get(i).apellidos,
                                         notificaciones.get(i).tipoPerfilVisible.valor, notificaciones.get(i).idSalaDesde);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Removes all notifications of the session user.
     */
    public boolean delNotificaciones(){
        Boolean r = true;
        String insert = "DELETE FROM notificaciones WHERE idUsuario="+ApplicationState.usuario.idUsuario.intValue();
        try{
            if(bd != null){
                bd.execSQL(insert);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Upserts a staff room for the given UsuarioApp rather than the session user; the text values
     * go through parsearValor.
     */
    public boolean addSalaStaff(int idSala, int longitud, int latitud, int radio, String nombre, String fotoSala, String fotoFondo, String descripcion, UsuarioApp usuario){
        Boolean r = true;

        String insert = "INSERT OR REPLACE INTO salasStaff (idUsuario, idSala, nombre, fotoSala, fotoFondo, descripcion, longitud, latitud, radio) " +
                        "VALUES ("+usuario.idUsuario+","+idSala+",'"+parsearValor(nombre)+"','"+parsearValor(fotoSala)+"','"+parsearValor(fotoFondo)+"','"+parsearValor(descripcion)+"',"+longitud+","+latitud+","+radio+")";
        try{
            if(bd != null){
                bd.execSQL(insert);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Stores each region as a staff room for the given user; individual results are not collected,
     * so failures are only visible in the printed stack traces.
     */
    public void addSalasStaff(ArrayList<RegionSalaStaff> listaRegiones, UsuarioApp usuario){
        for(int i = 0; i < listaRegiones.size(); i++){
            addSalaStaff(listaRegiones.get(i).idSala.intValue(), listaRegiones.get(i).longitud, listaRegiones.get(i).latitud, listaRegiones.get(i).radio,
                         listaRegiones.get(i).nombre, listaRegiones.get(i).fotoSala, listaRegiones.get(i).fotoFondo, listaRegiones.get(i).descripcion, usuario);
        }
    }

    /**
     * Lists the staff rooms of the given user as RegionSalaStaff objects.
     */
    public ArrayList<RegionSalaStaff> getSalasStaff(UsuarioApp usuario){
        ArrayList<RegionSalaStaff> r = new ArrayList<RegionSalaStaff>();
        try{
            if(bd != null){
                String[] a = new String[0];
                String c = "SELECT idSala, longitud, latitud, radio, nombre, fotoSala, fotoFondo, descripcion FROM salasStaff " +
                           "WHERE idUsuario="+usuario.idUsuario.intValue();

                Cursor cursor = bd.rawQuery(c,a);
                if(cursor.moveToFirst()){
                    do{
                        RegionSalaStaff s = new RegionSalaStaff( cursor.getInt(0), cursor.getString(4), cursor.getString(5),
                                                                 cursor.getString(6), cursor.getString(7), cursor.getInt(1),
                                                                 cursor.getInt(2), cursor.getInt(3));
                        r.add(s);
                    }
                    while(cursor.moveToNext());
                }
                cursor.close();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return r;

    }

    /**
     * Returns the session user's staff room ids as one comma-separated string, for example ids 4
     * and 9 give "4,9", and none gives "".
     */
    public String getSalasStaff(){
        String r = "";
        try{
            if(bd != null){
                String[] a = new String[0];
                String c = "SELECT idSala FROM salasStaff " +
                           "WHERE idUsuario="+ApplicationState.usuario.idUsuario.intValue();

                Cursor cursor = bd.rawQuery(c,a);
                if(cursor.moveToFirst()){
                    do{
                        // The empty-string test decides whether a comma is needed, so the first id
                        // is written without one.
                        if(r.equals("")){
                            r = String.valueOf(cursor.getInt(0));
                        }
                        else{
                            r += ","+String.valueOf(cursor.getInt(0));
                        }
                    }
                    while(cursor.moveToNext());
                }
                cursor.close();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return r;
    }

    /**
     * True when the session user is staff of this room.
     */
    public boolean isStaffSala(int idSala){
        boolean r = false;
        try{
            if(bd != null){
                String[] a = new String[0];
                String c = "SELECT idSala FROM salasStaff " +
                           "WHERE idUsuario="+ApplicationState.usuario.idUsuario.intValue()+" AND idSala="+idSala;

                Cursor cursor = bd.rawQuery(c,a);
                if(cursor.moveToFirst()){
                    do{
                        r = true;
                    }
                    while(cursor.moveToNext());
                }
                cursor.close();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return r;
    }

    /**
     * Returns, as a comma-separated string, the staff rooms of the session user that are also
     * cached in salas for that user, for example staff of 4, 9 and 12 with 9 and 12 cached gives
     * "9,12".
     */
    public String getSalasConectadasStaff(){
        String r = "";
        try{
            if(bd != null){
                String[] a = new String[0];
                String c = "SELECT staff.idSala FROM salasStaff staff, salas s WHERE staff.idUsuario="+ApplicationState.usuario.idUsuario.intValue()+
                           " AND staff.idUsuario=s.idUsuario " +
                           " AND staff.idSala=s.idSala";

                Cursor cursor = bd.rawQuery(c,a);
                if(cursor.moveToFirst()){
                    do{
                        if(r.equals("")){
                            r = String.valueOf(cursor.getInt(0));
                        }
                        else{
                            r += ","+String.valueOf(cursor.getInt(0));
                        }
                    }
                    while(cursor.moveToNext());
                }
                cursor.close();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return r;
    }

    /**
     * Removes all staff rooms of the given user.
     */
    public boolean deleteSalasStaff(UsuarioApp usuario){
        Boolean r = true;
        String insert = "DELETE FROM salasStaff WHERE idUsuario="+usuario.idUsuario;
        try{
            if(bd != null){
                bd.execSQL(insert);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Upserts one department of a room with its display position.
     */
    public boolean addDepartamentoSala(int idSala, int idDepartamento, String nombreDepartamento, int orden){
        Boolean r = true;

        String insert = "INSERT OR REPLACE INTO departamentosSala (idDepartamento, idSala, nombreDepartamento, orden)" +
                        " VALUES ("+idDepartamento+ "," +idSala +","+"'"+parsearValor(nombreDepartamento) +"',"+orden+")";
        try{
            if(bd != null){
                bd.execSQL(insert);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Stores the departments with orden set to their list index, so getDepartamentosSala returns
     * them in the same order they arrived.
     */
    public boolean addDepartamentosSala(ArrayList<Departamento> departamentos, int idSala){
        Boolean r = true;
        try{
            for(int i = 0; i < departamentos.size(); i++){
                r = addDepartamentoSala(idSala, departamentos.get(i).idDepartamento.intValue(), departamentos.get(i).departamento, i);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Lists a room's departments sorted by orden; orden is selected but not passed to
     * Departamento.
     */
    public ArrayList<Departamento> getDepartamentosSala(int idSala){
        ArrayList<Departamento> r = new ArrayList<Departamento>();
        try{
            if(bd != null){
                String[] a = new String[0];
                String c = "SELECT idDepartamento, nombreDepartamento, orden " +
                           "FROM departamentosSala WHERE idSala="+idSala + " ORDER BY orden";

                Cursor cursor = bd.rawQuery(c,a);
                if(cursor.moveToFirst()){
                    do{
                        Departamento s = new Departamento(cursor.getLong(0), cursor.getString(1));
                        r.add(s);
                    }
                    while(cursor.moveToNext());
                }
                cursor.close();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return r;
    }

    /**
     * Removes every department of a room.
     */
    public boolean delDepartamentosSala(int idSala){
        Boolean r = true;
        String insert = "DELETE FROM departamentosSala WHERE idSala="+idSala;
        try{
            if(bd != null){
                bd.execSQL(insert);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Upserts the session user's hotel check-in for a room; datos.fechaSalida must be non-null,
     * and its millisecond value goes into the fechaEntrada column, which getCheckinUsuario reads
     * back as the DatosCheckin date.
     */
    public boolean addCheckinUsuario(DatosCheckin datos, int idSala){
        Boolean r = true;

        String insert = "INSERT OR REPLACE INTO checkinHotel (idUsuario, idSala, nombre, apellidos, numHabitacion, fechaEntrada)" +
                " VALUES ("+ApplicationState.usuario.idUsuario.intValue()+ "," +idSala +","+"'"+parsearValor(datos.nombre) +"'," +
                "'"+parsearValor(datos.apellidos)+"',"+datos.numHabitacion+","+datos.fechaSalida.getTime()+")";
        try{
            if(bd != null){
                bd.execSQL(insert);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Returns the session user's check-in for a room, or null when none is stored.
     */
    public DatosCheckin getCheckinUsuario(int idSala){
        DatosCheckin s = null;
        try{
            if(bd != null){
                String[] a = new String[0];
                String c = "SELECT nombre, apellidos, numHabitacion, fechaEntrada " +
                           "FROM checkinHotel WHERE idSala="+idSala+" AND idUsuario="+ApplicationState.usuario.idUsuario.intValue();

                Cursor cursor = bd.rawQuery(c,a);
                if(cursor.moveToFirst()){
                    do{
                        s = new DatosCheckin(cursor.getInt(2), cursor.getString(0), cursor.getString(1), new Date(cursor.getLong(3)));
                    }
                    while(cursor.moveToNext());
                }
                cursor.close();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return s;
    }

    /**
     * Removes the session user's check-in for a room.
     */
    public boolean delCheckinUsuario(int idSala){
        Boolean r = true;
        String insert = "DELETE FROM checkinHotel WHERE idSala="+idSala+" AND idUsuario="+ApplicationState.usuario.idUsuario.intValue();
        try{
            if(bd != null){
                bd.execSQL(insert);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Looks up a cached beacon by uuid, major and minor for the session user and returns it with
     * the room id and stored time, or null when not cached.
     */
    public IBeacon getIBeacon(String uuid, int mayor, int minor){
        IBeacon r = null;
        try{
            if(bd != null){
                String[] a = new String[0];
                String c = "SELECT idSala, fecha " +
                           "FROM beaconCache WHERE idUsuario="+ApplicationState.usuario.idUsuario.intValue()+
                           " AND uuid='"+parsearValor(uuid)+"' AND mayor="+mayor+" AND minor="+minor;

                Cursor cursor = bd.rawQuery(c,a);
                if(cursor.moveToFirst()){
                    do{
                        r = new IBeacon(uuid, mayor, minor, cursor.getInt(0), cursor.getLong(1));
                    }
                    while(cursor.moveToNext());
                }
                cursor.close();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return r;
    }

    /**
     * Updates the stored time of an existing beacon row; when none matches nothing is written and
     * true is still returned, so addIBeaconCache must have stored the beacon first.
     */
    public boolean setCacheIbeacon(String uuid, int mayor, int minor, long fecha){
        Long idUsuario = ApplicationState.usuario.idUsuario;
        String c = "UPDATE beaconCache SET fecha=" + fecha +" WHERE idUsuario="+
                   idUsuario.intValue()+" and uuid='"+parsearValor(uuid)+"'"+" and mayor='"+mayor+"'"+
                   " and minor='"+minor+"'";
        boolean r = true;

        try {
            if (bd != null) {
                bd.execSQL(c);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            r = false;
        }
        return r;
    }

    /**
     * Stores a new beacon with a plain INSERT; if the table refuses the row, the catch returns
     * false, and setCacheIbeacon is the way to refresh the time of one already stored.
     */
    public boolean addIBeaconCache(String uuid, int mayor, int minor, int idSala, long fecha){
        String insert = "INSERT INTO beaconCache (idUsuario, uuid, mayor, minor, idSala, fecha)" +
                        " VALUES ("+ApplicationState.usuario.idUsuario.intValue()+ ",'" +
                        parsearValor(uuid)+"'," + mayor+"," + minor+"," + idSala+"," + fecha+")";
        boolean r = true;

        try{
            if (bd != null) {
                bd.execSQL(insert);
            }
        }

        catch (Exception ex){
            ex.printStackTrace();
            r = false;
        }
        return r;
    }
}
