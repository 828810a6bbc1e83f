package aldeZo;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import bbdd.Bbdd;

import elbeTia.Comentario;
import elbeTia.CondicionesDeSala;
import elbeTia.ConfiguracionDeSala;
import elbeTia.DatosSala;
import elbeTia.DatosUsuarioEnSala;
import elbeTia.Departamento;
import elbeTia.Enumerados;
import elbeTia.SalaConId;
import elbeTia.SalaRadio;
import elbeTia.UbicacionSala;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.crashlytics.android.Crashlytics;

import conexion.ConexionServidor;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import selriVik.SrvPdaDatosSala;
import selriVik.SrvPdaTipoConfigSala;

import util.HashUtil;

/**
 * Declares no instance fields. Every method works only through its parameters, the local database
 * object it is given and ApplicationState, so any instance behaves the same. The implicit public
 * constructor still exists, and getSalas hands out the shared instance.
 */
public class Salas {

    /**
     * Shared instance for getSalas; stays null until the first call creates it.
     */
    private static Salas salas = null;


    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static Salas getSalas() {
        if (salas == null) {
            salas = new Salas();
        }
        return salas;
    }


    /**
     * Asks the server for rooms matching a string of Wi-Fi MAC addresses and integer coordinates,
     * and returns the rooms that recibirSalasOpt decodes. Without a connection it shows
     * errorConexion and returns the empty list. An exception is printed and sent to Crashlytics,
     * and the method then returns whatever list was assigned before the failure.
     */
    public ArrayList<SalaRadio> dameSalasWifisOGps(String strLisMac, int latitud, int longitud, final Activity actividad){
        // Every exchange in this class uses message number 1. The same number is passed to the
        // send call and to each receive call of that exchange.
        int numMensaje = 1;
        // Starts as an empty list, so a skipped request or an early failure returns an empty list
        // rather than null.
        ArrayList<SalaRadio> salas = new ArrayList<SalaRadio>();

        try{
            ConexionServidor con = new ConexionServidor(actividad);

            if(con.estaConectado()){
                // The request takes longitude before latitude, which is the reverse of this
                // method's parameter order.
                con.enviarMensajeDameSalasDeWifis(numMensaje, ApplicationState.usuario.idUsuario.intValue(), strLisMac, longitud, latitud);

                // Must run on the same connection right after the send, because the reply begins
                // with the room count that recibirSalasOpt reads first.
                salas = recibirSalasOpt(con, numMensaje);

                con.desconectarConServidor();
            }
            else{
                // Toasts must be created on the UI thread. Posting them this way lets the method
                // itself run on a background thread, as network work on Android has to. The
                // Activity parameter is final so the anonymous Runnable can capture it.
                actividad.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(actividad, actividad.getString(R.string.errorConexion), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0); toast.show();
                    }
                });
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        return salas;
    }


    /**
     * Reads a count N, then N SalaRadio messages indexed 0 to N-1, and skips any that decode to
     * null. Example: a count of 3 where the second read returns null gives a two-room list. A
     * count of zero or below skips the loop and yields an empty list. An exception part way
     * through keeps the rooms already read and logs to Crashlytics.
     */
    private ArrayList<SalaRadio> recibirSalasOpt(ConexionServidor pCon, int pNumMensaje){
        ArrayList<SalaRadio> salas = new ArrayList<SalaRadio>();

        try{
            // The count is read as a plain number, so a negative error code from the server
            // behaves like zero here and gives an empty list.
            int numSalas = pCon.recibirMensajeConNumero(pNumMensaje);

            for(int i=0; i<numSalas; i++){
               SalaRadio sala = pCon.recibirMensajeSalaRadio(i);
                if(sala != null){
                    salas.add(sala);
                }
            }

        }
        catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }


        return salas;
    }


    /**
     * Fetches a room's conditions and records whether the user has already accepted them. Three
     * reply codes carry a conditions payload: -100, -101 and 0. Any other code disconnects, shows
     * errorConexion and returns null. When there is no connection, nothing is shown and null is
     * returned.
     */
    public CondicionesDeSala DameCondicionesSala(final Activity actividad, int idSala){
        CondicionesDeSala r = null;
        int numMensaje = 1;

        try{
            ConexionServidor con = new ConexionServidor(actividad);

            if(con.estaConectado()){
                con.enviarMensajeDameCondicionesSala(numMensaje, ApplicationState.usuario.idUsuario.intValue(), idSala);

                int codRecibido = con.recibirMensajeConNumero(numMensaje);
                // Codes -100 and -101 are not failures here: the server still sends the conditions
                // after them, and only the accepted flag differs.
                if(codRecibido==-100||codRecibido==-101||codRecibido==0){


                    // Read before disconnecting, because the payload follows the code on the same
                    // connection.
                    r = con.recibirMensajeCondicionesDeSala(numMensaje);

                    con.desconectarConServidor();
                    // Explicitly sets the flag in both directions: true for 0, false for -100 or
                    // -101. If the payload came back null, this call throws, and the catch returns
                    // r as null.
                    r.setEstanAceptadas(codRecibido==0);
                }else{
                    con.desconectarConServidor();
                    actividad.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(actividad, actividad.getString(R.string.errorConexion), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0); toast.show();
                        }
                    });
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        return r;
    }


    /**
     * Fetches a room's configuration in the device language. When the configuration reports
     * general conditions, it also reads a second code and the conditions on the same connection.
     * Returns the configuration, with condiciones filled in when they were read, or null when the
     * first code is not 0, the connection is down or an exception hits before assignment.
     * Exceptions here are only printed, not sent to Crashlytics.
     */
    public ConfiguracionDeSala DameDatosConfiguracionSala(final Activity actividad, int idSala){
        ConfiguracionDeSala mConfigSala = null;
        int numMensaje = 1;

        try {
            // Defaults to English, and only a default locale whose language displays as "español"
            // switches to Spanish. getDisplayLanguage() names the language in the default locale
            // itself. A Spanish device therefore yields "español", while a French device yields
            // "français" and falls back to English.
            int idioma = Enumerados.Idiomas.INGLES.valor;
            if (Locale.getDefault().getDisplayLanguage().equals("español")){
                idioma = Enumerados.Idiomas.ESPANOL.valor;
            }

            ConexionServidor con = new ConexionServidor(actividad);

            if(con.estaConectado()){
                con.enviarMensajeDameConfigDeSala(numMensaje, ApplicationState.usuario.idUsuario.intValue(), idSala, idioma);

                // The first reply gates everything: only 0 is followed by a configuration payload.
                final int codRecibido = con.recibirMensajeConNumero(numMensaje);
                if(codRecibido==0){

                    mConfigSala = con.recibirMensajeConfigDeSala(numMensaje);

                    if (mConfigSala != null){
                        // The second code and the conditions are on the stream only when this flag
                        // is set. They are read in this order, and the connection is closed in
                        // every branch below.
                        if (mConfigSala.tieneCondicionesGenerales){

                            int codErrorCond = con.recibirMensajeConNumero(numMensaje);

                            // Accepts the same three codes as DameCondicionesSala. Here only 0
                            // changes the accepted flag, setting it to true. After -100 or -101
                            // the flag keeps whatever value the decoded conditions already had.
                            if(codErrorCond==-100||codErrorCond==-101||codErrorCond==0){
                                mConfigSala.condiciones = con.recibirMensajeCondicionesDeSala(numMensaje);
                                con.desconectarConServidor();
                                if (codErrorCond == 0){
                                    mConfigSala.condiciones.setEstanAceptadas(true);
                                }
                            }else{
                                // A bad second code still returns the configuration read earlier,
                                // just without conditions, after showing errorConexion.
                                con.desconectarConServidor();
                                actividad.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast toast = Toast.makeText(actividad, actividad.getString(R.string.errorConexion), Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0); toast.show();
                                    }
                                });
                            }
                        }else{
                            con.desconectarConServidor();
                        }
                    }
                }else{
                    // Disconnects before choosing a message. Code -56 gets usuarioNoRegistrado,
                    // and every other non-zero code gets the generic connection error.
                    con.desconectarConServidor();

                    if(codRecibido==-56){ //usuario no registrado
                        actividad.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast toast = Toast.makeText(actividad, actividad.getString(R.string.usuarioNoRegistrado), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        });
                    }else {

                        actividad.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast toast = Toast.makeText(actividad, actividad.getString(R.string.errorConexion), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0); toast.show();
                            }
                        });
                    }
                }
            }else{
                actividad.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(actividad, actividad.getString(R.string.errorConexion), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0); toast.show();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mConfigSala;
    }


    /**
     * Reports the user's accept or reject choice for one set of room conditions. Returns true only
     * when the server answers 0. The long ids are narrowed to int for the protocol, so a value
     * such as 2147483648L would be sent as -2147483648. Without a connection it shows
     * falloInternet and returns false.
     */
    public boolean aceptarORechazarCondicionesdeSala(long pIdUsuario, long pIdSala, long pIdCondiciones, boolean pAceptarCondiciones, final Activity actividad) {
        int numMensaje = 1;
        boolean correcto = false;
        try {
            ConexionServidor con = new ConexionServidor(actividad);

            if (con.estaConectado()) {
                //comunicamos al servidor
                correcto = con.enviarMensajeAceptarORechazarCondicionesDeSala(numMensaje, (int) pIdUsuario, (int) pIdSala, (int) pIdCondiciones, pAceptarCondiciones);
                // The reply code replaces the send result below. If reading the reply throws,
                // however, the catch leaves correcto holding the send result.
                int codError = con.recibirMensajeConNumero(numMensaje);
                con.desconectarConServidor();
                 //el servidor nos devuelve el 0 si no hubo error
                if (codError == 0) {
                    correcto = true;
                }
                else {
                    correcto = false;
                }
            }
            else{
                actividad.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(actividad, actividad.getString(R.string.falloInternet), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0); toast.show();
                    }
                });
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        return correcto;
    }


    /**
     * Asks the server to put the user into a room without sending room data back. The request
     * carries the user's credentials, the hashed room password, the paid flag, the room to leave,
     * the entry type, the invisibility flag and whether the local database marks the user as staff
     * of this room. Returns true only on reply 0. An exception skips everything after it and
     * returns false without logging.
     */
    public boolean entrandoEnSala(Integer pIdSala, String pPassSala, boolean pEsDePago, final Activity actividad, Bbdd bd, int idSalaASalir, int tipoEntradaSala, boolean esInvisible) {
        boolean correcto = false;

        try {
            // The room password is hashed locally, and only the hash is placed in the request.
            String hashSala = HashUtil.GetHashSala(pPassSala);
            int numMensaje = 1;

            ConexionServidor con = new ConexionServidor(actividad);

            if (con.estaConectado()) {
                // The seventh argument, false, is what separates this call from
                // entrarEnSalaYRecibirDatos. That method sends true and then reads room data on
                // the same connection.
                boolean bEnviado = con.enviarMensajeEntrarEnSala(numMensaje, ApplicationState.usuario.idUsuario, ApplicationState.usuario.pass, pIdSala, hashSala, pEsDePago, false, idSalaASalir, tipoEntradaSala, esInvisible, bd.isStaffSala(pIdSala.intValue()));
                // When the send fails, no code is read and no toast is shown, but the connection
                // is still closed below and false is returned.
                if(bEnviado){
                    int codServidor = con.recibirMensajeConNumero(numMensaje);
                    if (codServidor == 0) {
                        correcto = true;
                    }else if (codServidor == -79) { //Error pass sala del servidor
                        // Code -79 also drops the locally stored password for this room before the
                        // errorPassSala toast. Any other non-zero code shows errorConexionSala
                        // instead.
                        bd.deleteContrasenaSala(pIdSala.intValue());
                        actividad.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast toast = Toast.makeText(actividad, actividad.getString(R.string.errorPassSala), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        });
                    }else {
                        actividad.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast toast = Toast.makeText(actividad, actividad.getString(R.string.errorConexionSala), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0); toast.show();
                            }
                        });
                    }
                }
                con.desconectarConServidor();
            } else {
                actividad.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(actividad, actividad.getString(R.string.falloInternet), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0); toast.show();
                    }
                });
            }
        } catch (Exception e) {

        }

        return correcto;
    }


    /**
     * Sends the same entry request as entrandoEnSala but with the data flag set to true, so after
     * a 0 reply the server also sends the room data. Returns the DatosSala decoded by
     * recibirDatosSalaSimpleV2, or null on any failure. Code -79 and the other error codes are
     * handled as in entrandoEnSala, and exceptions are printed.
     */
    public DatosSala entrarEnSalaYRecibirDatos(Integer pIdSala, String pPassSala, boolean pEsDePago, final Activity actividad, Bbdd bd, int idSalaASalir, int tipoEntradaSala, boolean esInvisible){
        DatosSala datosSala = null;

        try{
            String hashSala = HashUtil.GetHashSala(pPassSala);
            int numMensaje = 1;

            ConexionServidor con = new ConexionServidor(actividad);

            if (con.estaConectado()) {
                boolean bEnviado = con.enviarMensajeEntrarEnSala(numMensaje, ApplicationState.usuario.idUsuario, ApplicationState.usuario.pass, pIdSala, hashSala, pEsDePago, true, idSalaASalir, tipoEntradaSala, esInvisible, bd.isStaffSala(pIdSala.intValue()));
                if(bEnviado){
                    int codServidor = con.recibirMensajeConNumero(numMensaje);
                    if (codServidor == 0) {
                        // The room data carries its own leading code, so two codes are read in a
                        // row: the entry result here, then the data result inside the helper.
                        datosSala = recibirDatosSalaSimpleV2(con, numMensaje);
                    }else if (codServidor == -79) { //Error pass sala del servidor
                        bd.deleteContrasenaSala(pIdSala.intValue());
                        actividad.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast toast = Toast.makeText(actividad, actividad.getString(R.string.errorPassSala), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        });
                    }else {
                        actividad.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast toast = Toast.makeText(actividad, actividad.getString(R.string.errorConexionSala), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0); toast.show();
                            }
                        });
                    }
                }
                con.desconectarConServidor();
            } else {
                actividad.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(actividad, actividad.getString(R.string.falloInternet), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        return datosSala;
    }


    /**
     * Decodes a room-data reply: a code, then on 0 the room record, a user count and the users,
     * then a comment count and the comments, all combined into one DatosSala. Being public and
     * static, it can be given any connection that is positioned at such a reply; three methods of
     * this class use it. Returns null for a non-zero code or any exception, and exceptions are
     * only printed.
     */
    public static DatosSala recibirDatosSalaSimpleV2(ConexionServidor con, int numMensaje) {
        ArrayList<DatosUsuarioEnSala> lisUsuarios = null;
        ArrayList<Comentario> lisComentarios = null;
        DatosSala datosSala = null;

        try{
            //recibo el error
            int codError = con.recibirMensajeConNumero(numMensaje);

            if(codError == 0){ //si no hay error, continuo.
                // Unlike the count reads around it, this receive takes no message number.
                SrvPdaDatosSala mDatosSala = con.recibirMensajeDatosSala();

                //si no hay usuarios la lista queda a null
                int numUsuarios = con.recibirMensajeConNumero(numMensaje);

                // Counts of zero or below skip the list read, so the list stays null rather than
                // empty and is passed to DatosSala as null. Example: 2 users and 0 comments gives
                // a two-user list and null comments.
                if (numUsuarios > 0) {
                    lisUsuarios = con.recibirMensajeListaDatosUsuario(numUsuarios);
                }

                //si no hay comentarios la lista queda a null
                int numComentarios = con.recibirMensajeConNumero(numMensaje);

                if (numComentarios > 0) {
                    lisComentarios = con.recibirMensajeListaComentarios(numComentarios);
                }

                // The constructor takes the room record, then comments, then users. That is not
                // the order they were read from the stream.
                datosSala = new DatosSala(mDatosSala, lisComentarios, lisUsuarios);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        return datosSala;
    }


    /**
     * Requests one room's data by id, passing the user id and the estaDisponible flag, and decodes
     * the reply with recibirDatosSalaSimpleV2. Returns null on a non-zero reply, an exception, or
     * no connection; the no-connection case also shows falloInternet.
     */
    public DatosSala dameDatosSala(int idSala, boolean estaDisponible, final Activity actividad) {
        int numMensaje = 1;
        DatosSala datosSala = null;

        try{
            ConexionServidor con = new ConexionServidor(actividad);

            if (con.estaConectado()) {
                con.enviarMensajePeticionDatosSala(numMensaje, idSala, ApplicationState.usuario.idUsuario, estaDisponible);

                // Called through the class name because the helper is static. It reads the reply
                // code itself, so nothing is read from the stream before it.
                datosSala = Salas.recibirDatosSalaSimpleV2(con, numMensaje);

                con.desconectarConServidor();
            }
            else{
                actividad.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(actividad, actividad.getString(R.string.falloInternet), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0); toast.show();
                    }
                });
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        return datosSala;
    }


    /**
     * Fetches a room's comments, sending the id of the highest comment already received along with
     * the availability flag. Returns the decoded list, which may be empty. Returns null when there
     * is no connection (after a falloInternet toast) or when an exception hits before the list is
     * assigned. Exceptions are also sent to Crashlytics.
     */
    public ArrayList<Comentario> consultarUltimosComentarios(long pIdComentarioMaxRecibido, int idSala, boolean estaSalaDisponible, final Activity actividad) {
        int numMensaje = 1;
        // Starts as null, unlike the paging method below, which starts with an empty list. Callers
        // of this method must therefore handle null.
        ArrayList<Comentario> listaComentarios = null;

        try {
            ConexionServidor con = new ConexionServidor(actividad);

            if (con.estaConectado()) {
                con.enviarMensajeDameComentariosDeSalaUltimos(numMensaje, idSala, ApplicationState.usuario.idUsuario.intValue(), pIdComentarioMaxRecibido, estaSalaDisponible);
                // Must follow the send on the same connection: the reply is a count and then that
                // many comments.
                listaComentarios = recibirComentariosActuales(con, numMensaje);

                con.desconectarConServidor();
            }
            else{
                actividad.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(actividad, actividad.getString(R.string.falloInternet), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0); toast.show();
                    }
                });
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        return listaComentarios;
    }


    /**
     * Fetches the page of comments before or after the given comment id, chosen by
     * pEsPaginaAnterior, for a room with the given availability flag. Unlike
     * consultarUltimosComentarios, it returns an empty list rather than null when there is no
     * connection or the request fails early.
     */
    public ArrayList<Comentario> consultarComentariosPaginaAnteriorOSig(boolean pEsPaginaAnterior, int pIdComentario, int idSala, boolean estaSalaDisponible, final Activity actividad) {
        int numMensaje = 1;
        ArrayList<Comentario> listaComentarios = new ArrayList<Comentario>();

        try {
            ConexionServidor con = new ConexionServidor(actividad);

            if (con.estaConectado()) {
                // The comment id is sent ahead of the direction flag, which is the reverse of this
                // method's parameter order.
                con.enviarMensajeDameComentariosPagAnteriorOSig(numMensaje, idSala, ApplicationState.usuario.idUsuario.intValue(),pIdComentario,pEsPaginaAnterior, estaSalaDisponible);
                listaComentarios = recibirComentariosActuales(con, numMensaje);
                con.desconectarConServidor();
            }
            else{
                actividad.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(actividad, actividad.getString(R.string.falloInternet), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0); toast.show();
                    }
                });
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        return listaComentarios;
    }

    /**
     * Uses the same count-then-items decoding as recibirSalasOpt, but for comments: reads N, then
     * N Comentario messages indexed 0 to N-1, and skips nulls. Example: a count of 0, or a
     * negative error code, gives an empty list. An exception keeps the comments read so far and
     * logs to Crashlytics.
     */
    private ArrayList<Comentario> recibirComentariosActuales(ConexionServidor pCon, int pNumMensaje){
        ArrayList<Comentario> listaComentarios = new ArrayList<Comentario>();

        try{
            int numComentarios = pCon.recibirMensajeConNumero(pNumMensaje);

            for(int i=0; i<numComentarios; i++){
                Comentario comentarioRecibido = pCon.recibirMensajeComentario(i);
                if(comentarioRecibido != null){
                    listaComentarios.add(comentarioRecibido);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        return listaComentarios;
    }


    /**
     * Posts a comment to a room, with an optional photo string and anonymous, from-room and public
     * flags. Returns true only when the server replies 0. Each outcome shows its own toast:
     * success, -103, any other code (which is also logged), or no connection. Unlike most methods
     * here, there is no try/catch, so exceptions from the connection reach the caller.
     */
    public boolean subirComentario(final int idSala, final long idUsuario, final String comentario, boolean esAnonimo, boolean bDesdeSala, String fotoComentario, boolean isPublico, final Activity actividad){
        int numMensaje = 1;
        // Starts at -1 so the no-connection path returns false.
        long codError = -1;

        // Logs every argument, including the comment text and the photo string, under the
        // SPOTLINKER tag.
        Log.d("SPOTLINKER", "subirComentario. idSala:" + idSala + " idUsuario:" + idUsuario + " comentario:" + comentario + " esAnonimo:" + esAnonimo + " desdeSala:" + bDesdeSala + " foto:" + fotoComentario + " activity:" + actividad);
        ConexionServidor con = new ConexionServidor(actividad);

        if(con.estaConectado()){

            // The user id is narrowed from long to int for the request.
            con.enviarMensajeSubirComentariosASala(numMensaje, idSala, (int) idUsuario, comentario, esAnonimo, bDesdeSala, fotoComentario, isPublico);
            // The int reply widens into the long codError without change, so the comparisons below
            // see the server's exact value.
            codError = con.recibirMensajeConNumero(numMensaje);

            con.desconectarConServidor();

            if (codError == 0){
                actividad.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(actividad, R.string.subirComentario, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }else if (codError == -103){
                actividad.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(actividad, R.string.usuBloqueadoAdmin, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            } else{
                Log.d("SPOTLINKER", "subirComentario. error codigo:" + codError);
                actividad.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(actividad, R.string.errorSubirComentario, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }
        }
        else{
            actividad.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(actividad, R.string.errorServidorConexion, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });
        }

        return codError==0;
    }


    /**
     * Tells the server the user is leaving a room, sending the user id and password. There is no
     * estaConectado check, so a connection failure shows up as an exception, which shows
     * errorServidorConexion. The method then returns whatever correcto held: false if sending
     * threw, or the send result if reading the reply threw. "SALIENDO SALA" is logged on every
     * path.
     */
    public boolean salirDeSala(final Activity actividad, int idSala){
        int numMensaje = 1;
        boolean correcto = false;

        try{
            ConexionServidor conPet = new ConexionServidor(actividad);
            correcto = conPet.enviarMensajeSalirDeSala(numMensaje, ApplicationState.usuario.idUsuario, ApplicationState.usuario.pass, idSala);
            int codServidor = conPet.recibirMensajeConNumero(numMensaje) ;

            if(codServidor == 0){
                correcto = true;
                // Only a confirmed leave (reply 0) clears the current room id in ApplicationState.
                // Any other reply leaves it unchanged.
                ApplicationState.idSalaActual = 0;
            }else{
                correcto = false;
            }
            conPet.desconectarConServidor();
        }
        catch(Exception e){
            actividad.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(actividad, R.string.errorServidorConexion, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });
        }
        Log.d("SPOTLINKER", "SALIENDO SALA");
        return correcto;
    }


    /**
     * Overload for callers that hold only a Context. It runs the same exchange and clears the
     * current room id the same way, but it cannot post toasts, so exceptions are only printed.
     */
    public boolean salirDeSala(final Context actividad, int idSala){
        int numMensaje = 1;
        boolean correcto = false;

        try{
            ConexionServidor conPet = new ConexionServidor(actividad);
            correcto = conPet.enviarMensajeSalirDeSala(numMensaje, ApplicationState.usuario.idUsuario, ApplicationState.usuario.pass, idSala);
            int codServidor = conPet.recibirMensajeConNumero(numMensaje) ;

            if(codServidor == 0){
                correcto = true;
                ApplicationState.idSalaActual = 0;
            }else{
                correcto = false;
            }
            conPet.desconectarConServidor();
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        Log.d("SPOTLINKER", "SALIENDO SALA");
        return correcto;
    }

    /**
     * Checks a room password with the server by its hash. On reply 0 it stores the plain password
     * locally through addContrasenaSala. On any other reply it deletes the stored one, shows
     * errorPassSala and returns false. Because passCorrecto starts as true, the no-connection path
     * and any exception both return true.
     */
    public boolean comprobarPassSala(Integer pIdSala, String pass, final Activity actividad, Bbdd bd) {
        int codServidor = 0;
        boolean passCorrecto = true;
        int numMensaje = 1;
        String passSala;


        try {
            // The server only ever sees this hash; the plain password is kept for the local store.
            passSala = HashUtil.GetHashSala(pass);
            ConexionServidor con = new ConexionServidor(actividad);

            if (con.estaConectado()) {
                con.enviarMensajeComprobarPassDeSala(numMensaje, ApplicationState.usuario.idUsuario, ApplicationState.usuario.pass, pIdSala, passSala);
                codServidor = con.recibirMensajeConNumero(numMensaje);
                // The connection closes before the local database is touched, so a database
                // failure cannot affect the exchange.
                con.desconectarConServidor();

                if (codServidor == 0){
                    passCorrecto = true;
                    // The unhashed password is the value saved locally for this room.
                    bd.addContrasenaSala(pIdSala.intValue(), pass);

                }else{
                    bd.deleteContrasenaSala(pIdSala.intValue());
                    passCorrecto = false;
                    actividad.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(actividad, actividad.getString(R.string.errorPassSala), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }
            }else{
                actividad.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(actividad, R.string.errorServidorConexion, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return passCorrecto;
    }


    /**
     * Sends the given imei string with a request for the latest created rooms and decodes them
     * with recibirSalasOpt. Returns null when there is no connection. There is no try/catch, so
     * connection exceptions reach the caller.
     */
    public ArrayList<SalaRadio> consultarUltimasSalasCreadas(String imei, final Activity actividad) {
        int numMensaje = 1;
        ArrayList<SalaRadio> r = null;

        ConexionServidor con = new ConexionServidor(actividad);

        if (con.estaConectado()) {
            con.enviarMensajeConsultarUltimasSalasCreadas(numMensaje, imei);

            r = recibirSalasOpt(con, numMensaje);

            con.desconectarConServidor();
        }
        else{
            actividad.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Builds the toast from the application context rather than the Activity
                    // itself.
                    Toast toast = Toast.makeText(actividad.getApplicationContext(), actividad.getString(R.string.falloInternet), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });
        }


        return r;
    }


    /**
     * Requests the rooms the server lists as administered by the current user, authenticated with
     * id and password, and decodes them with recibirSalasOpt. Returns null without a connection
     * (after falloInternet). After an exception, which is logged to Crashlytics, it returns
     * whatever was assigned before the failure.
     */
    public ArrayList<SalaRadio> salasAdministradasPorElUsuario(final Activity actividad){
        int numMensaje = 1;
        ArrayList<SalaRadio> lisSalas = null;

        try{
            ConexionServidor con = new ConexionServidor(actividad);

            if(con.estaConectado()){
                con.enviarMensajeDameSalasAdministradasPorElUsuario(numMensaje, ApplicationState.usuario.idUsuario.intValue(), ApplicationState.usuario.pass);

                lisSalas = recibirSalasOpt(con, numMensaje);

                con.desconectarConServidor();
            }
            else{
                actividad.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(actividad, actividad.getString(R.string.falloInternet), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0); toast.show();
                    }
                });
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }


        return lisSalas;
    }



    /**
     * Deletes comments from a room. The ids are passed as one string whose format the server
     * defines, together with the user's credentials. Returns the raw reply code: 0 on success, the
     * server's error code, or -1 when there is no connection or an exception hits before the
     * reply. Codes -69 and -99 have their own messages, and every other non-zero code gets
     * ErrorBorrarComentario.
     */
    public int borrarComentario(final int idSala, String idsComentariosABorrar, final Activity actividad) {
        int numMensaje = 1;
        int codError = -1;

        try {
            ConexionServidor con = new ConexionServidor(actividad);

            if (con.estaConectado()) {

                con.enviarMensajeBorrarComentariosASala(numMensaje, ApplicationState.usuario.idUsuario.intValue(), ApplicationState.usuario.pass, idSala, idsComentariosABorrar);

                codError = con.recibirMensajeConNumero(numMensaje);

                // Disconnects before showing any toast, since nothing more is read.
                con.desconectarConServidor();

                if (codError == 0) {
                    actividad.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(actividad, R.string.BorradoComentariosOk, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }
                else if (codError == -69) //No es el administrador ni el usuario comentario
                {
                    actividad.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(actividad, R.string.ErrorUsuarioBorradoComentario, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }
                else if (codError == -99) //El usuario no es el administrador
                {
                    actividad.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(actividad, R.string.ErrorAdminSala, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }
                else
                {
                    actividad.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(actividad, R.string.ErrorBorrarComentario, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }
            }
            else
            {
                actividad.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(actividad, R.string.falloInternet, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        return codError;
    }


    /**
     * Fetches a room by id together with its kind and pairs the results in a SalaConId. After a 0
     * reply the stream carries the room type. A paid room then sends a configuration, and room
     * data follows only for an HTML or simple configuration. A free room sends room data directly.
     * Code -121 shows errorCodigoSalaCaducada. Other non-zero codes, and paid rooms of any other
     * configuration type, return null with no toast.
     */
    public SalaConId entrarEnSalaConId(int idSala, final Activity actividad) {
        SalaConId entradaSala = null;
        DatosSala mDatosSala;

        try{
            int numMensaje = 1;
            ConexionServidor con = new ConexionServidor(actividad);

            if (con.estaConectado()){
                // The trailing false is the availability flag sent with the request; this method
                // never sends true.
                con.enviarMensajePeticionDatosSalaConID(numMensaje, idSala, ApplicationState.usuario.idUsuario, false);

                //recibo el error
                int codRecibido = con.recibirMensajeConNumero(numMensaje);

                if(codRecibido == 0){//si no existe error, sigo con la conexion
                    SrvPdaTipoConfigSala mTipoSala = con.recibirMensajeTipoDeSala();

                    // A null type stops the exchange with a falloInternet toast and a null result.
                    // No configuration or room data is read.
                    if (mTipoSala == null){
                        actividad.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast toast = Toast.makeText(actividad, R.string.falloInternet, Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        });
                    }else{
                        if (mTipoSala.getEsDePago()){ //SALA DE PAGO:
                            // Read for every paid room before branching, because on the stream the
                            // configuration comes before the room data.
                            ConfiguracionDeSala mDatosConfig = con.recibirMensajeConfigDeSala(numMensaje);

                            // The HTML case is decided by the type message, while the simple case
                            // below tests the configuration's own tipoConfSala. A CONHTML room
                            // therefore gets its data even when mDatosConfig is null.
                            if(mTipoSala.getTipoConfigSala() == Enumerados.TipoConfigSala.CONHTML){ //CON HTML:
                                mDatosSala = Salas.recibirDatosSalaSimpleV2(con, numMensaje);

                                entradaSala = new SalaConId(mDatosConfig, mDatosSala);
                            }
                            else if(mDatosConfig != null && mDatosConfig.tipoConfSala != Enumerados.TipoConfigSala.CONFICHERO
                                    && mDatosConfig.tipoConfSala == Enumerados.TipoConfigSala.SIMPLE){ //SIMPLE:
                                // Reached only with a non-null configuration of type SIMPLE. A
                                // paid room with any other configuration type, for example
                                // CONFICHERO, reads no room data and returns null.
                                mDatosSala = Salas.recibirDatosSalaSimpleV2(con, numMensaje);

                                entradaSala = new SalaConId(mDatosConfig, mDatosSala);
                            }
                        }
                        else{
                            //la Sala no es de pago.
                            mDatosSala = Salas.recibirDatosSalaSimpleV2(con, numMensaje);

                            // Free rooms carry no configuration, so the pair holds null as its
                            // configuration and only the room data.
                            entradaSala = new SalaConId(null, mDatosSala);
                        }


                    }
                }
                else if (codRecibido == -121)
                {
                    actividad.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(actividad, R.string.errorCodigoSalaCaducada, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }

                con.desconectarConServidor();
            }
            else {
                actividad.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(actividad, R.string.falloInternet, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        return entradaSala;
    }


    /**
     * Creates a room at the given Wi-Fi MACs and coordinates. It is valid from now for 730 days,
     * opens at 12:12:12 daily and closes at 21:00, and the description is sent in two argument
     * positions. Returns the send result when the reply is a positive room id, and false
     * otherwise. Non-positive replies map to toasts: -45, -47, -120, -46, -55 and -42 each have
     * their own, and the rest get errorCrearSala. Without a connection nothing is shown and false
     * is returned.
     */
    public boolean altaDeSalaV2(String strMac, String nombreSala, String foto, String descripcion, final Activity actividad, boolean esDePago, int latitud, int longitud){
        int numMensaje = 1;
        boolean correcto = false;
        Date fechaInicio = new Date();
        // The 2L makes the whole product long, because the value exceeds int range: 2 × 365 × 24 ×
        // 60 × 60000 = 63,072,000,000 ms, which is 730 days.
        long anos2 = 2L * 365 * 24 * 60 * 60000;
        Date fechaFin = new Date(fechaInicio.getTime() + anos2);
        // Uses the deprecated Date(year, month, day, hour, minute, second) constructor, where year
        // counts from 1900 and month and day are zero. The request combines these with the start
        // and end dates above.
        Date horaInicio = new Date(0, 0, 0, 12, 12, 12);
        Date horaFin = new Date(0, 0, 0, 21, 0, 0);//cierra a las 21:00

        try{
            ConexionServidor con = new ConexionServidor(actividad);

            if(con.estaConectado()) {
                // correcto keeps the send result. The reply below can only turn it false, never
                // true, so success needs both a sent request and a positive id.
                correcto = con.enviarMensajeAltaDeSalaV2(numMensaje, ApplicationState.usuario.idUsuario.intValue(), nombreSala, fechaInicio, fechaFin, horaInicio, horaFin, esDePago, foto, descripcion, descripcion, strMac, longitud, latitud);

                // The reply doubles as the result: a positive number is the new room's id, and
                // zero or a negative number is an error code.
                int idSala = con.recibirMensajeConNumero(numMensaje);//me indica si se ha creado la sala.

                if (idSala > 0){
                    actividad.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(actividad.getApplicationContext(), actividad.getString(R.string.salaCreada), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }else{
                    correcto = false;
                    // Zero has no case of its own and falls to the generic errorCrearSala message.
                    switch (idSala){
                        case  -45://limite de salas
                            actividad.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast toast = Toast.makeText(actividad.getApplicationContext(), actividad.getString(R.string.errorLimSalas), Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            });
                            break;
                        case -47://error de salas en la zona
                            actividad.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast toast = Toast.makeText(actividad.getApplicationContext(), actividad.getString(R.string.errorSalasZona), Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            });
                            break;
                        case -120:// las coordenadas son incorrectas.
                            actividad.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast toast = Toast.makeText(actividad.getApplicationContext(), actividad.getString(R.string.errorCoordenadasIncorrectas), Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            });
                            break;
                        case -46://Error en la zona ya hay una sala de pago
                            actividad.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast toast = Toast.makeText(actividad.getApplicationContext(), actividad.getString(R.string.errorHaySalaPago), Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            });
                            break;
                        case -55://el usuario ya tiene sala aqui
                            actividad.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast toast = Toast.makeText(actividad.getApplicationContext(), actividad.getString(R.string.errorUsuarioYaTieneSalaAqui), Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            });
                            break;
                        case -42:// error en el nombre de sala
                            actividad.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast toast = Toast.makeText(actividad.getApplicationContext(), actividad.getString(R.string.errorSalaNombre), Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            });
                            break;
                        default://generic error message.
                            actividad.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast toast = Toast.makeText(actividad.getApplicationContext(), actividad.getString(R.string.errorCrearSala), Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            });
                            break;
                    }

                }
                con.desconectarConServidor();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        return correcto;
    }


    /**
     * Adds a named point to a room. The point has integer coordinates and a Wi-Fi list, and can
     * optionally reset the room's existing Wi-Fis. The request is authenticated with the user's id
     * and password. Returns true on reply 0. A positive reply keeps the send result and shows no
     * toast; negative replies return false. Without a connection it shows falloInternet and
     * returns false.
     */
    public boolean anadirPuntoASala(int pIdSala, String nombreDelPunto, int latitud, int longitud, boolean bResetearWifis, String lisWifis, final Activity actividad){
        boolean correcto = false;

        try{
            int numMensaje = 1;

            ConexionServidor con = new ConexionServidor(actividad);

            if(con.estaConectado()){

                // As in room creation, longitude is sent before latitude, and the point name
                // follows the Wi-Fi list.
                correcto = con.enviarMensajeAnadirPuntoWifiASala(numMensaje, pIdSala, ApplicationState.usuario.idUsuario.intValue(), ApplicationState.usuario.pass, lisWifis, longitud, latitud, nombreDelPunto, bResetearWifis);

                int codServidor = con.recibirMensajeConNumero(numMensaje);

                con.desconectarConServidor();
                // Forces false for every error code before the message branches, so only 0, or a
                // positive reply with a successful send, can return true.
                if (codServidor < 0) correcto = false;

                if(codServidor == 0){
                    correcto = true;
                    actividad.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(actividad, R.string.ptoAnadidoOk, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }
                else if (codServidor == -134)//error al crear el nuevo punto
                {
                    actividad.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(actividad, R.string.errorNuevoPto, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }
                else if (codServidor == -69)//No es el Usuario que comento
                {
                    actividad.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(actividad, R.string.ErrorUsuarioBorradoComentario, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }
                else if (codServidor == -99)//No es el admin de la sala
                {
                    actividad.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(actividad, R.string.ErrorAdminSala, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }
                else if (codServidor < 0)//cualquier otro error
                {
                    actividad.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(actividad, R.string.falloInternet, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }
            }
            else{
                actividad.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(actividad, R.string.falloInternet, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }

        }
        catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        return correcto;
    }


    /**
     * Removes a named point and its Wi-Fi list from a room, using the same credentials and reply
     * handling as anadirPuntoASala. The difference is that there is no -134 case: that code falls
     * into the generic negative branch. Returns true on reply 0, the send result on a positive
     * reply, and false otherwise.
     */
    public boolean borrarPuntoDeSala(int pIdSala, String pNombreDelPunto, String pLisWifis, final Activity actividad){
        boolean correcto = false;

        try{
            int numMensaje = 1;

            ConexionServidor con = new ConexionServidor(actividad);

            if(con.estaConectado()){
                correcto = con.enviarMensajeBorrarPuntoWifiDeSala(numMensaje, pIdSala, ApplicationState.usuario.idUsuario.intValue(), ApplicationState.usuario.pass, pLisWifis, pNombreDelPunto);

                int codServidor = con.recibirMensajeConNumero(numMensaje);

                con.desconectarConServidor();
                // A negative code clears the send result before any message is shown. A positive
                // code leaves it and shows nothing.
                if (codServidor < 0) correcto = false;

                if(codServidor == 0){
                    correcto = true;
                    actividad.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(actividad, R.string.ptoBorradoOk, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }
                else if (codServidor == -69)//No es el Usuario que comento
                {
                    actividad.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(actividad, R.string.ErrorUsuarioBorradoComentario, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }
                else if (codServidor == -99)//No es el admin de la sala
                {
                    actividad.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(actividad, R.string.ErrorAdminSala, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }
                else if (codServidor < 0)//cualquier otro error
                {
                    actividad.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(actividad, R.string.falloInternet, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }
            }
            else{
                actividad.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(actividad, R.string.falloInternet, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }

        }
        catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        return correcto;
    }


    /**
     * Loads a room's points with their Wi-Fi lists. A positive reply is the number of points that
     * follow, and they are read before disconnecting. Example: a reply of 3 reads three points. A
     * reply of 0 returns null with no toast, and -69, -99 and other negatives show their toasts
     * after disconnecting. Without a connection it shows falloInternet and returns null.
     */
    public ArrayList<UbicacionSala> cargarPuntosDeSala(int pIdSala, final Activity actividad){
        int numMensaje = 1;
        ArrayList<UbicacionSala> lPuntos = null;

        try{
            ConexionServidor con = new ConexionServidor(actividad);

            if(con.estaConectado()){
                int codServidor;

                con.enviarMensajeDamePuntosWifisDeSala(numMensaje, pIdSala, ApplicationState.usuario.idUsuario.intValue(), ApplicationState.usuario.pass);

                codServidor = con.recibirMensajeConNumero(numMensaje);

                if(codServidor > 0){
                    // The count goes straight to the list reader, which also receives the
                    // Activity.
                    lPuntos = con.recibirMensajeListaPuntosConWifis(codServidor, actividad);
                }

                // Closes the connection before any toast, so the error branches below only inspect
                // the code already read.
                con.desconectarConServidor();

                if(codServidor == -69){
                    actividad.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(actividad, R.string.ErrorUsuarioBorradoComentario, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }
                else if (codServidor == -99){
                    actividad.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(actividad, R.string.ErrorAdminSala, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }
                else if (codServidor < 0){
                    actividad.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(actividad, R.string.falloInternet, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }

            }
            else{
                actividad.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(actividad, R.string.falloInternet, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        return lPuntos;
    }


    /**
     * Validates a scanned QR code, sending it with the device position and the user's credentials.
     * There is no estaConectado check. A reply of zero or more is the QR type and is followed by
     * the matched room, which gets that type attached. Negative replies choose a toast: -135,
     * -139, -136, -137 and -138 each have their own, and any other negative shows falloInternet.
     * Returns the room, or null.
     */
    public SalaRadio validarCodigoQR(String codigoQR, int latitud, int longitud, final Activity actividad) {
        int numMensaje = 1;
        // -2 matches none of the specific codes, so a failed send leaves it here and the method
        // ends in the final generic negative branch.
        int tipoQrOCodError = -2;
        SalaRadio sala = null;
        int valor = Enumerados.TipoCodigoQR.URL_PUBLICA.valor;

        try {
            ConexionServidor conPet = new ConexionServidor(actividad);

            boolean correcto = conPet.enviarMensajeValidarCodigoQR(numMensaje, ApplicationState.usuario.idUsuario, ApplicationState.usuario.pass, codigoQR, longitud, latitud);

            if (correcto) {

                tipoQrOCodError = conPet.recibirMensajeConNumero(numMensaje);

                // Example: a reply of 1 is treated as TipoCodigoQR.get(1), and a room is read
                // next. A reply of -136 reads nothing more and leads to errorCodigoCaducado.
                if (tipoQrOCodError >= 0){ //si no hay error continuamos la consulta
                    int tipoCodQR = tipoQrOCodError;//es el mismo numero.
                    sala = conPet.recibirMensajeSalaRadio(numMensaje);
                    // A null room sets the code back to -2, so the connection message is shown
                    // after closing and null is returned.
                    if (sala != null) sala.setTipoCodigoQR(Enumerados.TipoCodigoQR.get(tipoCodQR)); else tipoQrOCodError = -2;
                }
            }

            // Disconnects on every path that does not throw, before any toast is chosen.
            conPet.desconectarConServidor();

            if (tipoQrOCodError == -135)//no hay sala para el codigo
            {
                actividad.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(actividad, R.string.errorCodigoInvalido, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }
            else if (tipoQrOCodError == -139)//Se encontro codigo pero existe otro mas cercano
            {
                actividad.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(actividad, R.string.errorCodigoMasCerca, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }
            else if (tipoQrOCodError == -136)//codigo caducado
            {
                actividad.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(actividad, R.string.errorCodigoCaducado, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }
            else if (tipoQrOCodError == -137)//sala caducada
            {
                actividad.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(actividad, R.string.errorCodigoSalaCaducada, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }
            else if (tipoQrOCodError == -138)//codigo desactivado
            {
                actividad.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(actividad, R.string.errorCodigoDesactivado, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }
            else if (tipoQrOCodError < 0){
                actividad.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(actividad, R.string.falloInternet, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }
        }
        catch (Exception e) {
            // Any exception, including one raised while connecting or sending, shows
            // falloInternet. The method then returns whatever room was read before the failure,
            // usually null.
            actividad.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(actividad, R.string.falloInternet, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });
        }

        return sala;
    }


    /**
     * Overload for callers that hold only a Context. It runs the same exchange and attaches the QR
     * type the same way, but shows no toasts. Error codes and a null room simply leave the result
     * null, and exceptions are only printed.
     */
    public SalaRadio validarCodigoQR(String codigoQR, int latitud, int longitud, final Context actividad) {
        int numMensaje = 1;
        SalaRadio sala = null;
        int valor = Enumerados.TipoCodigoQR.URL_PUBLICA.valor;

        try {
            ConexionServidor conPet = new ConexionServidor(actividad);

            boolean correcto = conPet.enviarMensajeValidarCodigoQR(numMensaje, ApplicationState.usuario.idUsuario, ApplicationState.usuario.pass, codigoQR, longitud, latitud);

            if (correcto) {

                int tipoQrOCodError = conPet.recibirMensajeConNumero(numMensaje);

                if (tipoQrOCodError >= 0){ //si no hay error continuamos la consulta
                    int tipoCodQR = tipoQrOCodError;//es el mismo numero.
                    sala = conPet.recibirMensajeSalaRadio(numMensaje);
                    if (sala != null) sala.setTipoCodigoQR(Enumerados.TipoCodigoQR.get(tipoCodQR));
                }
            }

            conPet.desconectarConServidor();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return sala;
    }


    /**
     * Fetches a room's staff departments with the user's credentials. A positive reply is the
     * number of departments that follow. Once they are read, bd.delDepartamentosSala(idSala) is
     * called on the local database. A reply of zero or less reads nothing, leaves the database
     * untouched and returns the empty list. No connection or any exception shows falloInternet.
     */
    public ArrayList<Departamento> dameDepatamentosDeSala(int idSala, final Activity actividad, Bbdd bd) {
        int numMensaje = 1;
        ArrayList<Departamento> lisDep = new ArrayList<Departamento>();

        try {
            ConexionServidor con = new ConexionServidor(actividad);

            if (con.estaConectado()) {
                con.enviarMensajeDameDepartamentosDeSala(numMensaje, ApplicationState.usuario.idUsuario, ApplicationState.usuario.pass, idSala);

                int codRecibido = con.recibirMensajeConNumero(numMensaje);

                if (codRecibido > 0) {
                    lisDep = con.recibirMensajeListaDepartamentosDeSala(codRecibido);
                    // Runs only after the new list was read without error. A failed read jumps to
                    // the catch, so this call is skipped.
                    bd.delDepartamentosSala(idSala);
                }

                con.desconectarConServidor();
            }
            else {
                actividad.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(actividad, R.string.falloInternet, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }
        }
        catch (Exception e) {
            actividad.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(actividad, R.string.falloInternet, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });
        }

        return lisDep;
    }


    /**
     * Sends a request to a staff department: first name, surname, request text and room number,
     * authenticated with the user's id and password. Returns true only when the server replies 0,
     * after showing envioPeticionOk. Every other outcome, including no connection and exceptions,
     * shows falloInternet and falls through to false.
     */
    public boolean enviarPeticionSala(final Activity actividad, long idDepartamento, String nombre, String apellidos, String peticion, int numHabitacion) {
        int numMensaje = 1;

        try {
            ConexionServidor con = new ConexionServidor(actividad);

            if (con.estaConectado()) {

                con.enviarMensajeHacerPeticionADepStaff(numMensaje, ApplicationState.usuario.idUsuario, ApplicationState.usuario.pass, idDepartamento, numHabitacion, nombre, apellidos, peticion);

                int codRecibido = con.recibirMensajeConNumero(numMensaje);

                // Closes before branching, so the early return on success needs no further
                // cleanup.
                con.desconectarConServidor();

                if (codRecibido == 0) {
                    actividad.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(actividad, R.string.envioPeticionOk, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });

                    return true;
                }
                else {
                    actividad.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(actividad, R.string.falloInternet, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }
            }
            else {
                actividad.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(actividad, R.string.falloInternet, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }
        }
        catch (Exception e) {
            actividad.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(actividad, R.string.falloInternet, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });
        }

        return false;
    }


    /**
     * Searches rooms by keyword around the given coordinates. The request carries the user id,
     * ApplicationState.CLON, the keyword, the fixed values 0 and Integer.MAX_VALUE, then longitude
     * and latitude. Results are decoded by recibirSalasOpt. No connection or any exception shows
     * falloInternet, and the list stays empty unless the decoder had already replaced it.
     */
    public ArrayList<SalaRadio> buscarSalasConClave(int latitud, int longitud, String claveBusq, final Activity actividad){
        ArrayList<SalaRadio> lisSalas = new ArrayList<SalaRadio>();
        int numMensaje = 1;

        try{
            ConexionServidor con = new ConexionServidor(actividad);

            if(con.estaConectado()){
                con.enviarMensajeBuscarSalasConClave(numMensaje, ApplicationState.usuario.idUsuario, ApplicationState.CLON, claveBusq, 0, Integer.MAX_VALUE, longitud, latitud);

                lisSalas = recibirSalasOpt(con, numMensaje);

                con.desconectarConServidor();
            }
            else{
                actividad.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(actividad, R.string.falloInternet, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }
        }
        catch (Exception e) {
            actividad.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(actividad, R.string.falloInternet, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });
        }

        return lisSalas;
    }
}
