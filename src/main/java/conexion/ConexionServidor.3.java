package conexion;
import android.util.Log;
import elbeTia.Enumerados;
import elbeTia.GrupoUsuarios;
import elbeTia.MensajeDeGrupo;
import elbeTia.UsuarioInfoLista;

import evneLio.com.es.ApplicationState;
import java.net.Socket;
import java.util.Date;
import java.util.Locale;
import selriVik.MensajeConString;
import selriVik.PdaSrvAltaUsuarioConAplicacion;
import selriVik.PdaSrvAnadirPerfilPrivado;
import selriVik.PdaSrvAnadirPerfilProfesional;
import selriVik.PdaSrvCambiarPerfilVisible;
import selriVik.PdaSrvCrearNuevoGrupoDe2;
import selriVik.PdaSrvCrearTarjeta;
import selriVik.PdaSrvDameDatosPerfil;
import selriVik.PdaSrvDameDatosSalaHtml;
import selriVik.PdaSrvDameGruposDeUsuario;
import selriVik.PdaSrvDameMensajesDeGrupo;
import selriVik.PdaSrvDameUsuariosRecientesEnSala;
import selriVik.PdaSrvEnviarMensajeAGrupo;
import selriVik.PdaSrvModificarPerfilPrivado;
import selriVik.PdaSrvModificarPerfilProfesional;
import selriVik.PdaSrvSalirDeAplicacion;
import selriVik.SrvPdaDatosSalaConHtml;
import selriVik.SrvPdaGrupoDeUsuario;
import selriVik.SrvPdaInfoPerfilSinRellenar;
import selriVik.SrvPdaMensajeDeGrupo;
import selriVik.SrvPdaPerfilPrivado;
import selriVik.SrvPdaUsuarioInfoLista;

/**
 * Client side of the socket protocol. Each enviar method encodes one request, tagged with the
 * caller's message number, and writes it to server. Each recibir method decodes whatever
 * ReceiveData returns next as one reply type, so it only makes sense right after the matching
 * request.
 */
public class ConexionServidor {
    /**
     * Must be assigned before any call. While it is null, server.isConnected() throws, the
     * exception is caught, and every enviar method returns false.
     */
    Socket server = null;

    /**
     * Returns true only when SendData accepted the bytes. It returns false when the socket is not
     * connected, when the send fails, or when building or encoding the message throws.
     */
    public boolean enviarMensajeModificarPerfilProfesional(int numMensaje, long idUsuario, String pass, String empresa, String sector, String puestoActual, String estudios,
                                                     String puestosAnteriores, String webs, String zona, String textoLibre, String enlaceLinkedin, String usuTw) {
        boolean correcto = false;
        try {

            // The cast keeps only the low 32 bits of the id, so ids must fit in an int. For
            // example, 4294967297L would be sent as 1.
            PdaSrvModificarPerfilProfesional mensajeSR = new PdaSrvModificarPerfilProfesional((int) idUsuario, pass, empresa, sector, puestoActual, estudios,
                    puestosAnteriores, webs, zona, textoLibre, enlaceLinkedin, usuTw);

            // The message number is encoded into the same frame as the body.
            byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

            // Socket.isConnected() stays true after a connected socket is closed, so this check
            // only rejects a socket that never connected.
            if (server.isConnected()) {
                if (SendData(server, mensajeASN)) {
                    correcto = true;
                } else {
                    Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje enviarMensajeModificarPerfilProfesional");
                }
            }
        } catch (Exception ex) {
            // This also catches the NullPointerException thrown when server has not been assigned.
            Log.v("SPOTLINKER", "Excepcion, excepcion en enviarMensajeModificarPerfilProfesional: ", ex);
        }
        return correcto;
    }

    /**
     * Same contract as the modify method: true only when SendData succeeds, false otherwise. The
     * id is truncated to int in the same way.
     */
    public boolean enviarMensajeCrearPerfilProfesional(int numMensaje, long idUsuario, String pass, String empresa, String sector, String puestoActual, String estudios,
                                                     String puestosAnteriores, String webs, String zona, String textoLibre, String enlaceLinkedin, String usuTw) {
        boolean correcto = false;
        try {
            PdaSrvAnadirPerfilProfesional mensajeSR = new PdaSrvAnadirPerfilProfesional((int) idUsuario, pass, empresa, sector, puestoActual, estudios,
                    puestosAnteriores, webs, zona, textoLibre, enlaceLinkedin, usuTw);


            byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

            if (server.isConnected()) {
                if (SendData(server, mensajeASN)) {
                    correcto = true;
                } else {
                    Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje enviarMensajeCrearPerfilProfesional");
                }
            }
        } catch (Exception ex) {
            Log.v("SPOTLINKER", "Excepcion, excepcion en enviarMensajeCrearPerfilProfesional: ", ex);
        }
        return correcto;
    }

    /**
     * Same contract as the other senders. Only the phone and free text are sent alongside the
     * credentials.
     */
    public boolean enviarMensajeModificarPerfilPrivado(int numMensaje, long idUsuario, String pass, String telefono, String textoLibre) {
        boolean correcto = false;
        try {
            PdaSrvModificarPerfilPrivado mensajeSR = new PdaSrvModificarPerfilPrivado((int) idUsuario, pass, telefono, textoLibre);

            byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

            if (server.isConnected()) {
                if (SendData(server, mensajeASN)) {
                    correcto = true;
                } else {
                    Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje enviarMensajeModificarPerfilPrivado");
                }
            }
        } catch (Exception ex) {
            Log.v("SPOTLINKER", "Excepcion, excepcion en enviarMensajeModificarPerfilPrivado: ", ex);
        }
        return correcto;
    }

    /**
     * Same contract and fields as the modify method, but the request adds the private profile.
     */
    public boolean enviarMensajeCrearPerfilPrivado(int numMensaje, long idUsuario, String pass, String telefono, String textoLibre) {
        boolean correcto = false;
        try {
            PdaSrvAnadirPerfilPrivado mensajeSR = new PdaSrvAnadirPerfilPrivado((int) idUsuario, pass, telefono, textoLibre);

            byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

            if (server.isConnected()) {
                if (SendData(server, mensajeASN)) {
                    correcto = true;
                } else {
                    Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje enviarMensajeCrearPerfilPrivado");
                }
            }
        } catch (Exception ex) {
            Log.v("SPOTLINKER", "Excepcion, excepcion en enviarMensajeCrearPerfilPrivado: ", ex);
        }
        return correcto;
    }

    /**
     * Returns null when not connected, when nothing is received, or when an exception is thrown.
     * numMensaje is not used to pick the reply.
     */
    public SrvPdaPerfilPrivado recibirDatosPerfilPrivado(int numMensaje) {
        SrvPdaPerfilPrivado datosUsuario = null;
        try {
            if (estaConectado()) {
                byte[] datos = ReceiveData(server);
                if (datos != null) {
                    datosUsuario = new SrvPdaPerfilPrivado();
                    datosUsuario.decode(datos);
                }
            }
        } catch (Exception e) {
            Log.v("SPOTLINKER", "Excepcion en recibirDatosPerfilPublico ", e);
        }
        return datosUsuario;
    }

    /**
     * Looks up a profile by alias for the requesting user. The third and fourth request fields are
     * always sent as 0 and "1".
     */
    public boolean enviarMensajeConsultarPerfilVisible(int numMensaje, long idUsuarioPet, String aliasAConsultar) {

        boolean correcto = false;
        try {
            PdaSrvDameDatosPerfil mDamePerfil = new PdaSrvDameDatosPerfil(aliasAConsultar, (int) idUsuarioPet, 0, "1");

            byte[] mensajeASN = mDamePerfil.encodeConNumeroDeMensaje(numMensaje);

            if (server.isConnected()) {
                if (SendData(server, mensajeASN))
                    correcto = true;
                else
                    Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje PdaSrvDameDatosPerfil");
            }
        }
        catch (Exception ex) {
            Log.v("SPOTLINKER", "Excepcion, excepcion en PdaSrvDameDatosPerfil: ", ex);
        }
        return correcto;
    }

    /**
     * pTipoPerfil is passed through unchanged. It must be a value the server recognises as a
     * profile type.
     */
    public boolean enviarCambiarPerfilVisible(int numMensaje, long pIdUsuario, String pPass, int pTipoPerfil) {

        boolean correcto = false;
        try {
            PdaSrvCambiarPerfilVisible mensajeSR = new PdaSrvCambiarPerfilVisible((int) pIdUsuario, pPass, pTipoPerfil);

            byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

            if (server.isConnected()) {
                if (SendData(server, mensajeASN)) {
                    correcto = true;
                } else {
                    Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje enviarCambiarPerfilVisible");
                }
            }
        } catch (Exception ex) {
            Log.v("SPOTLINKER", "Excepcion, excepcion en enviarCambiarPerfilVisible: ", ex);
        }
        return correcto;
    }

    /**
     * Returns true only when SendData succeeds. The room reply is read separately with
     * recibirMensajeDatosSalaConHtml.
     */
    public boolean enviarMensajePeticionDatosSalaConHtml(int numMensaje, int idSala, long idUsuario, String passSala) {

        boolean correcto = false;
        try {
            PdaSrvDameDatosSalaHtml mensajeSR = new PdaSrvDameDatosSalaHtml(idSala, (int) idUsuario, passSala);

            byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

            if (server.isConnected()) {
                if (SendData(server, mensajeASN))
                    correcto = true;
                else
                    Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje enviarMensajePeticionDatosSalaConHtml");
            }
        }
        catch (Exception ex) {
            Log.v("SPOTLINKER", "Excepcion, excepcion en enviarMensajePeticionDatosSalaConHtml: ", ex);
        }
        return correcto;
    }


    /**
     * Returns null when not connected, when nothing is received, when decode reports failure, or
     * when an exception is thrown. A caller never gets a partly decoded message.
     */
    public SrvPdaDatosSalaConHtml recibirMensajeDatosSalaConHtml() {
        SrvPdaDatosSalaConHtml mensaje = null;
        try {
            if (estaConectado()) {
                byte[] datos = ReceiveData(server);

                if (datos!= null) {
                    mensaje = new SrvPdaDatosSalaConHtml();
                    boolean correcto = mensaje.decode(datos);
                    if (correcto==false)
                        mensaje = null;
                }
            }
        }
        catch (Exception e){
            Log.v("SPOTLINKER", "Excepcion al recibir el numero: SrvPdaDatosSalaConHtml", e);
        }

        return mensaje;
    }

    /**
     * Requires ApplicationState.usuario to be non-null, because its tokenFb is read. If it is
     * null, the exception is caught and false is returned.
     */
    public boolean enviarMensajeRegistrarUsuarioConAplicacion(int numMensaje, String nombre, String apellidos, String alias,
                                                              String email, String foto, String pass, String imei, String marca, String modelo,
                                                              int tipoAplicacion, String idOtraAplicacion, int sexo, Date fecha, int longitud,
                                                              int latitud) {

        boolean correcto = false;
        try {
            // ingles por defecto, espanol si el idioma del sistema lo es
            int idioma = Enumerados.Idiomas.INGLES.valor;
            // The display name is given in the default locale's own language and matched exactly.
            // For example, a Spanish locale yields "español" and selects ESPANOL, while a French
            // one yields "français" and stays on INGLES.
            String id = Locale.getDefault().getDisplayLanguage();
            if (id.equals("español")) idioma = Enumerados.Idiomas.ESPANOL.valor;

            // CLON, VERSION_APP and tokenFb are read from ApplicationState at call time, not
            // passed in by the caller.
            PdaSrvAltaUsuarioConAplicacion mensajeSR = new PdaSrvAltaUsuarioConAplicacion(nombre, apellidos, alias, email, foto, pass, imei, marca, modelo, tipoAplicacion,
                    idOtraAplicacion, ApplicationState.CLON, ApplicationState.VERSION_APP, sexo, fecha, longitud, latitud, ApplicationState.usuario.tokenFb, idioma);

            byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

            if (server.isConnected()) {
                if (SendData(server, mensajeASN))
                    correcto = true;
                else
                    Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje PdaSrvAltaUsuarioConAplicacion");
            }
        }
        catch (Exception ex) {
            Log.v("SPOTLINKER", "Excepcion, excepcion en PdaSrvAltaUsuarioConAplicacion: ", ex);
        }
        return correcto;
    }


    /**
     * Returns the decoded string, or null when not connected, nothing arrives, decode fails, or an
     * exception is thrown.
     */
    public String recibirMensajeConString(int numMensaje) {
        String strString = null;

        try {
            if (estaConectado()) {
                byte[] datos = ReceiveData(server);

                if (datos!= null) {
                    MensajeConString mensaje = new MensajeConString();
                    boolean correcto = mensaje.decode(datos);
                    if (correcto) strString = mensaje.getString();
                }
            }
        }
        catch (Exception e){
            Log.v("SPOTLINKER", "Excepcion al recibir el numero: recibirMensajeConString()", e);
        }

        return strString;
    }

    /**
     * Same send contract: true only on a successful SendData, and the id is truncated to int.
     */
    public boolean enviarMensajeSalirDeAplicacion(int numMensaje, long idUsuario ) {

        boolean correcto = false;
        try {
            PdaSrvSalirDeAplicacion mensajeSR = new PdaSrvSalirDeAplicacion((int) idUsuario );

            byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

            if (server.isConnected()) {
                if (SendData(server, mensajeASN)) {
                    correcto = true;
                } else {
                    Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje enviarMensajeSalirDeAplicacion");
                }
            }
        } catch (Exception ex) {
            Log.v("SPOTLINKER", "Excepcion, excepcion en enviarMensajeSalirDeAplicacion: ", ex);
        }
        return correcto;
    }

    /**
     * Returns null when not connected, nothing is received, or an exception is thrown.
     */
    public SrvPdaInfoPerfilSinRellenar recibirInfoPerfilSinRellenar(int numMensaje) {
        SrvPdaInfoPerfilSinRellenar datosUsuario = null;
        try {
            if (estaConectado()) {
                byte[] datos = ReceiveData(server);
                if (datos != null) {
                    datosUsuario = new SrvPdaInfoPerfilSinRellenar();
                    datosUsuario.decode(datos);
                }
            }
        } catch (Exception e) {
            Log.v("SPOTLINKER", "No se ha encontrado conexion con el servidor {0}", e);
        }
        return datosUsuario;
    }


    /**
     * Both idSala and idUsuario are truncated to int, so each must fit in 32 bits.
     */
    public boolean enviarMensajeDameUsuariosQueHanSalidoDeSalaRecientemente(int numMensaje, long idUsuario, long idSala) {
        boolean correcto = false;
        try {
            PdaSrvDameUsuariosRecientesEnSala mensajeSR = new PdaSrvDameUsuariosRecientesEnSala((int)idSala, (int) idUsuario );

            byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

            if (server.isConnected()) {
                if (SendData(server, mensajeASN))
                    correcto = true;
                else
                    Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje PdaSrvDameUsuariosRecientesEnSala");
            }
        } catch (Exception ex) {
            Log.v("SPOTLINKER", "Excepcion, excepcion en PdaSrvDameUsuariosRecientesEnSala: ", ex);
        }
        return correcto;
    }


    /**
     * Copies alias, photo, name, company and position into the domain object. Returns null when
     * not connected, nothing arrives, decode fails, or an exception is thrown.
     */
    public UsuarioInfoLista recibirMensajeUsuarioInfoLista(int numMensaje) {
        UsuarioInfoLista usuarioInfo = null;

        try {
            if (estaConectado()) {
                byte[] datos = ReceiveData(server);

                if (datos!= null) {
                    SrvPdaUsuarioInfoLista m = new SrvPdaUsuarioInfoLista();
                    boolean correcto = m.decode(datos);
                    if (correcto) {
                        usuarioInfo= new UsuarioInfoLista(m.getAlias(), m.getFoto(), m.getNombre(), m.getEmpresa(), m.getCargo());
                    }
                }
            }
        }
        catch (Exception e){
            Log.v("SPOTLINKER", "Excepcion al recibir el usuario ", e);
        }

        return usuarioInfo;
    }

    /**
     * The user, group and source-room ids are all truncated to int before sending.
     */
    public boolean enviarMensajeEnviarMensajeAGrupo(int numMensaje, long pIdUsuario, String pPass, long pIdGrupo, String pTexto, long pIdSalaDesdeLaQueSeEnvia) {
        boolean correcto = false;

        try {
            PdaSrvEnviarMensajeAGrupo mensajeSR = new PdaSrvEnviarMensajeAGrupo((int)pIdUsuario, pPass, (int)pIdGrupo, pTexto, (int)pIdSalaDesdeLaQueSeEnvia );
            byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

            if (server.isConnected()) {
                if (SendData(server, mensajeASN))
                    correcto = true;
                else
                    Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje PdaSrvEnviarMensajeAGrupo");
            }
        }
        catch (Exception ex) {
            Log.v("SPOTLINKER", "Excepcion, excepcion en PdaSrvEnviarMensajeAGrupo: ", ex);
        }

        return correcto;
    }

    /**
     * The lower and upper message-id bounds are truncated to int along with the user and group
     * ids.
     */
    public boolean enviarMensajeDameMensajesDeGrupo(int numMensaje, long pIdUsuario, String pPass, long pIdGrupo, long pIdMensajeCotaMinima, long pIdMensajeCotaMaxima) {
        boolean correcto = false;

        try {
            PdaSrvDameMensajesDeGrupo mensajeSR = new PdaSrvDameMensajesDeGrupo((int)pIdUsuario, pPass, (int)pIdGrupo, (int)pIdMensajeCotaMinima,(int) pIdMensajeCotaMaxima );
            byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

            if (server.isConnected()) {
                if (SendData(server, mensajeASN))
                    correcto = true;
                else
                    Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje PdaSrvDameMensajesDeGrupo");
            }
        }
        catch (Exception ex) {
            Log.v("SPOTLINKER", "Excepcion, excepcion en PdaSrvDameMensajesDeGrupo: ", ex);
        }

        return correcto;
    }

    /**
     * Builds the domain message only after a successful decode. Otherwise it returns null,
     * including when an exception is caught.
     */
    public MensajeDeGrupo recibirMensajeDeGrupo(int numMensaje) {
        MensajeDeGrupo mensaje = null;

        try {
            if (estaConectado()) {
                byte[] datos = ReceiveData(server);

                if (datos!= null) {
                    SrvPdaMensajeDeGrupo m = new SrvPdaMensajeDeGrupo();
                    boolean correcto = m.decode(datos);
                    if (correcto) {
                        mensaje = new MensajeDeGrupo(m.getIdMensaje(),
                                m.getEsEmisor(),
                                m.getFecha(),
                                m.getTexto(),
                                m.getEstado(),
                                m.getIdSala(),
                                m.getNombreSala()
                        );
                    }
                }
            }
        }
        catch (Exception e){
            Log.v("SPOTLINKER", "Excepcion al recibir el mensaje ", e);
        }

        return mensaje;
    }

    /**
     * The group is identified to the server by the other user's alias, not by an id.
     */
    public boolean enviarMensajeCrearNuevoGrupoDe2(int numMensaje, long pIdUsuario,  String pPass, String pAliasDelOtroUsuario) {
        boolean correcto = false;

        try {
            PdaSrvCrearNuevoGrupoDe2 mensajeSR = new PdaSrvCrearNuevoGrupoDe2((int)pIdUsuario, pPass, pAliasDelOtroUsuario );
            byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

            if (server.isConnected()) {
                if (SendData(server, mensajeASN))
                    correcto = true;
                else
                    Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje PdaSrvCrearNuevoGrupoDe2");
            }
        }
        catch (Exception ex) {
            Log.v("SPOTLINKER", "Excepcion, excepcion en PdaSrvCrearNuevoGrupoDe2: ", ex);
        }

        return correcto;
    }

    /**
     * Returns null when not connected, nothing arrives, decode fails, or an exception is thrown.
     */
    public GrupoUsuarios recibirGrupoUsuarios(int numMensaje) {
        GrupoUsuarios grupo = null;

        try {
            if (estaConectado()) {
                byte[] datos = ReceiveData(server);

                if (datos!= null) {
                    SrvPdaGrupoDeUsuario m = new SrvPdaGrupoDeUsuario();
                    boolean correcto = m.decode(datos);
                    if (correcto) {
                        // The current user's id is taken from ApplicationState, so
                        // ApplicationState.usuario and its idUsuario must be non-null. If either
                        // is null, the exception is caught and null is returned. The seventh
                        // argument is always 0.
                        grupo = new GrupoUsuarios(m.getIdGrupo(),
                                m.getIdUltimoMensaje(),
                                m.getNombreGrupo(),
                                m.getFotoDeGrupo(),
                                m.getFechaUltimoMensaje(),
                                m.getTextoUltimoMensaje(),
                                0,
                                ApplicationState.usuario.idUsuario.intValue(),
                                m.getGrupoSilenciado(),
                                m.getIdUltimoMensajeLeido()
                                );
                    }
                }
            }
        }
        catch (Exception e){
            Log.v("SPOTLINKER", "Excepcion al recibir el mensaje ", e);
        }

        return grupo;

    }

    /**
     * pIdUltimoMensaje is truncated to int like the ids. It is passed through unchanged otherwise.
     */
    public boolean enviarMensajeDameGruposDelUsuario(int numMensaje, long pIdUsuario, String pPass, long pIdUltimoMensaje) {
        boolean correcto = false;

        try {
            PdaSrvDameGruposDeUsuario mensajeSR = new PdaSrvDameGruposDeUsuario((int)pIdUsuario, pPass, (int)pIdUltimoMensaje );
            byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

            if (server.isConnected()) {
                if (SendData(server, mensajeASN))
                    correcto = true;
                else
                    Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje PdaSrvDameGruposDeUsuario");
            }
        }
        catch (Exception ex) {
            Log.v("SPOTLINKER", "Excepcion, excepcion en PdaSrvDameGruposDeUsuario: ", ex);
        }

        return correcto;

    }

    /**
     * pIdUsuario is boxed. A null value throws during unboxing, the exception is caught, and false
     * is returned.
     */
    public boolean enviarMensajeCrearTarjeta(int pNumMensaje, Long pIdUsuario, String pPass, String pNombreTarjeta,
                                             int pTipoTarjeta, String pNombre, String pApellidos, String pEmpresa,
                                             String pDepartamento, String pPuesto, String pTelTrabajo, String pTelParticular,
                                             String pFaxTrabajo, String pTelMovil, String pDirTrabajo, String pDirParticular,
                                             String pProfesion, String pWeb, String pCorreo) {

        boolean correcto = false;
        try {
            // The last two request fields are always sent as empty strings.
            PdaSrvCrearTarjeta mensajeSR = new PdaSrvCrearTarjeta(pIdUsuario.intValue(), pPass, pNombreTarjeta, pTipoTarjeta,
                    pNombre, pApellidos, pEmpresa, pDepartamento, pPuesto, pTelTrabajo, pTelParticular, pFaxTrabajo,
                    pTelMovil, pDirTrabajo, pDirParticular, pProfesion, pWeb, pCorreo, "", "");

            byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(pNumMensaje);

            if (server.isConnected()) {
                if (SendData(server, mensajeASN))
                    correcto = true;
                else
                    Log.v("SPOTLINKER", "ERROR, no se ha podido enviar el mensaje PdaSrvCrearTarjeta");
            }
        }
        catch (Exception ex) {
            Log.v("SPOTLINKER", "Excepcion, excepcion en PdaSrvCrearTarjeta: ", ex);
        }

        return correcto;
    }
}
