/*
 * Enumerados groups the app's integer-coded constant sets as nested enums, each built the same
 * way. Every constant carries a fixed int in its public final valor field, which is the form that
 * gets stored or passed around. Each enum also keeps a private static map from that int back to
 * the constant. The map is filled in a static block while the enum class initializes, after all
 * constants exist, and afterwards it is only read, through get. Conversion goes constant.valor one
 * way and Enum.get(int) the other, and get yields null for any int that no constant carries, so
 * callers must check the result.
 */
package elbeTia;

import java.util.HashMap;
import java.util.Map;

//Este fichero contiene todos los tipos enumerados utilizados por la app
//Importantes:

//1.Tipo de los contactos de cartera de la agenda: "TipoGrupoAgenda"
//**TipoGrupoAgenda.CONOCIDO:converts to 0
//**TipoGrupoAgenda.CONTACTO:converts to 1
//**TipoGrupoAgenda.PROFESIONAL:converts to 2

//2.Tipo expectativas de la agenda: "TipoGrupoExpectativa"
//**TipoGrupoExpectativa.TRABAJO:converts to 0
//**TipoGrupoExpectativa.OCIO:converts to 1
//**TipoGrupoExpectativa.DEPORTES:converts to 2

//3.Tipos de invitaciones de usuario: "TipoInvitacion"
//**TipoInvitacion.DESCONOCIDA:converts to 0
//**TipoInvitacion.CORREO:converts to 1
//**TipoInvitacion.TELEFONO:converts to 2

//4.Mensaje de aviso en los contactos del usuario: "TipoMensajeAviso"
//**TipoMensajeAviso.CLIC_ESTADO_CONEXION:converts to 0
//**TipoMensajeAviso.NO_PROVIDER:converts to 1
//**TipoMensajeAviso.SOLO_GPS:converts to 2

//5.Tipo de consulta de visitas: "TipoConsultaVisitas"
//**TipoConsultaVisitas.SIN_DEFINIR:converts to 0
//**TipoConsultaVisitas.USUARIOS_QUE_MAS_TE_VISITAN:converts to 1
//**TipoConsultaVisitas.ULTIMOS_QUE_TE_VISITAN:converts to 2

//6.Tipo de código QR: "TipoCodigoQR"
//**TipoCodigoQR.SIN_QR:converts to 0
//**TipoCodigoQR.URL_PRIVADA:converts to 1
//**TipoCodigoQR.URL_PUBLICA:converts to 2

//7.Tipo de Wifi: "TipoEstadoWifi"
//**TipoEstadoWifi.SIN_VALOR:converts to -1
//**TipoEstadoWifi.ENCENDIDA:converts to 1
//**TipoEstadoWifi.APAGADA:converts to 0

//8.Tipo de entrada a sala: "TipoEntradaASala"
//**TipoEntradaASala.NORMAL:converts to 1
//**TipoEntradaASala.QR:converts to 2
//**TipoEntradaASala.WEB:converts to 3
//**TipoEntradaASala.INVISIBLE:converts to 4

//9.Tipo de categoría de salas: "TipoCategoriaDeSala"
//**TipoCategoriaDeSala.NINGUNA:converts to 1
//**TipoCategoriaDeSala.HOTEL:converts to 2
//**TipoCategoriaDeSala.RESTAURANTE:converts to 3
//**TipoCategoriaDeSala.EVENTO:converts to 4
//**TipoCategoriaDeSala.DISCOTECAS:converts to 5

//10.Tipo de formulario del staff: "TipoFormularioStaff"
//**TipoFormularioStaff.SIN_STAFF:converts to 0
//**TipoFormularioStaff.HOTEL:converts to 1
//**TipoFormularioStaff.EVENTO:converts to 2

//10.Tipo de notificaciones del staff: "TipoStaff"
//*TipoStaff.NO_STAFF:convierte a 0
//*TipoStaff.STAFF_SIMPLE:convierte a 1

//11.Tipo de peticion de las salas: "TipoPeticion"
//*TipoPeticion.PETICION:convierte a 1
//*TipoPeticion.RESERVA:convierte a 2

//12.Estado de peticion de las salas: "EstadoPeticion"
//*EstadoPeticion.ABIERTO:convierte a 0
//*EstadoPeticion.EN_PROCESO:convierte a 1
//*EstadoPeticion.CERRADO:convierte a 2
//*EstadoPeticion.ELIMINADA:convierte a 3

//13.Estado de filtrado de peticion de las salas: "FiltroEstadosPeticion"
//*FiltroEstadosPeticion.NO_TERMINADAS:convierte a 10
//*FiltroEstadosPeticion.TERMINADAS:convierte a 11
//*FiltroEstadosPeticion.TODAS:convierte a 12

//14.Opciones menu lateral: "MenuLateral"
//*MenuLateral.SALAS:convierte a 0
//*MenuLateral.QR:convierte a 1
//*MenuLateral.FAVORITAS:convierte a 2
//*MenuLateral.PETICIONES_STAFF:convierte a 3
//*MenuLateral.USUARIOS_CHECKIN:convierte a 4
//*MenuLateral.AGENDA:convierte a 5
//*MenuLateral.MENSAJES:convierte a 6
//*MenuLateral.PETICIONES_USER:convierte a 7
//*MenuLateral.PERFIL:convierte a 8
//*MenuLateral.BLOQUEADOS:convierte a 9
//*MenuLateral.REDES:convierte a 10
//*MenuLateral.TUTORIAL:convierte a 11
//*MenuLateral.CERRAR_SESION:convierte a 12

//15.Orden de pestañas en la main: "ConfiguracionPestanas"
//*ConfiguracionPestanas.SALAS:convierte a 1
//*ConfiguracionPestanas.INTERIORSALA:convierte a 2
//*ConfiguracionPestanas.AGENDA:convierte a 3
//*ConfiguracionPestanas.PETICIONES:convierte a 4

//16.Origen de la llamada al interiorDeSala: "TipoOrigen"
//*TipoOrigen.ACTIVITY:convierte a 1
//*TipoOrigen.FRAGMENTO:convierte a 2

//17.Tipo de silenciado de salas: "TipoSilenciado"
//*TipoSilenciado.ACTIVAR:convierte a 0
//*TipoSilenciado.HORAS8:convierte a 1
//*TipoSilenciado.DIA:convierte a 2
//*TipoSilenciado.SEMANA:convierte a 3

public class Enumerados
{
    /**
     * Two constants coded 1 and 2; nothing is coded 0, so TipoOrigen.get(0) returns null rather
     * than a default.
     */
    public enum TipoOrigen {
        ACTIVITY(1), FRAGMENTO(2);
        /**
         * The map is filled in the static block and not in the constructor because an enum
         * constructor may not refer to the enum's own non-constant static fields.
         */
        private static final Map<Integer,TipoOrigen> lookup
                = new HashMap<Integer,TipoOrigen>();

        static {
            // Static initializers run in textual order, so lookup already exists here; values()
            // lists the constants in declaration order and each is keyed by its valor, autoboxed
            // to Integer.
            for(TipoOrigen d : TipoOrigen.values())
                lookup.put(d.valor, d);
        }

        /**
         * Holds the code set by the constructor; it is not the ordinal, since ACTIVITY has ordinal
         * 0 but valor 1.
         */
        public final int valor;

        private TipoOrigen(int valor) {
            this.valor = valor;
        }

        /**
         * Plain HashMap lookup: get(2) returns FRAGMENTO, while get(3) or a null argument returns
         * null because no such key was ever put.
         */
        public static TipoOrigen get(Integer valor){
            return lookup.get(valor);
        }
    }

    /**
     * These codes happen to equal the ordinals, 0 for ACTIVAR through 3 for SEMANA. Because get
     * goes through the map, reordering the constants without changing their codes keeps stored
     * ints decoding the same way.
     */
    public enum TipoSilenciado {
        ACTIVAR(0), HORAS8(1), DIA(2), SEMANA(3);
        private static final Map<Integer,TipoSilenciado> lookup
                = new HashMap<Integer,TipoSilenciado>();

        static {
            // If two constants shared a code, the later put would replace the earlier one and get
            // could never return the first; all four codes here are distinct.
            for(TipoSilenciado d : TipoSilenciado.values())
                lookup.put(d.valor, d);
        }

        public final int valor;

        private TipoSilenciado(int valor) {
            this.valor = valor;
        }

        public static TipoSilenciado get(Integer valor){
            // get(1) returns HORAS8, and any int outside 0 to 3 returns null.
            return lookup.get(valor);
        }
    }

    /**
     * Codes start at 1, so valor is always ordinal() plus one here and the two must not be
     * swapped; get(0) returns null.
     */
    public enum ConfiguracionPestanas {
        SALAS(1), INTERIORSALA(2), AGENDA(3), PETICIONES(4);
        private static final Map<Integer,ConfiguracionPestanas> lookup
                = new HashMap<Integer,ConfiguracionPestanas>();

        static {
            for(ConfiguracionPestanas d : ConfiguracionPestanas.values())
                lookup.put(d.valor, d);
        }

        public final int valor;

        private ConfiguracionPestanas(int valor) {
            this.valor = valor;
        }

        /**
         * get(4) returns PETICIONES and get(5) returns null.
         */
        public static ConfiguracionPestanas get(Integer valor){
            return lookup.get(valor);
        }
    }

    /**
     * Thirteen constants coded contiguously from 0 for SALAS to 12 for CERRAR_SESION. A new entry
     * needs an unused code, or its put would overwrite an existing key in lookup.
     */
    public enum MenuLateral {
        SALAS(0), QR(1), FAVORITAS(2), PETICIONES_STAFF(3),
        USUARIOS_CHECKIN(4), AGENDA(5), MENSAJES(6),
        PETICIONES_USER(7), PERFIL(8), BLOQUEADOS(9),
        REDES(10), TUTORIAL(11), CERRAR_SESION(12);
        private static final Map<Integer,MenuLateral> lookup
                = new HashMap<Integer,MenuLateral>();

        static {
            // Runs once during class initialization; with thirteen distinct codes the map ends up
            // holding thirteen entries.
            for(MenuLateral d : MenuLateral.values())
                lookup.put(d.valor, d);
        }

        public final int valor;

        private MenuLateral(int valor) {
            this.valor = valor;
        }

        public static MenuLateral get(Integer valor){
            // get(9) returns BLOQUEADOS and get(13) returns null.
            return lookup.get(valor);
        }
    }

    /**
     * The codes 10 to 12 do not overlap EstadoPeticion's 0 to 3. Each enum has its own map, so
     * FiltroEstadosPeticion.get(2) returns null and never a filter.
     */
    public enum FiltroEstadosPeticion {
        /**
         * The extra parentheses leave the value unchanged: NO_TERMINADAS.valor is 10.
         */
        NO_TERMINADAS((10)), TERMINADAS(11), TODAS(12);
        private static final Map<Integer,FiltroEstadosPeticion> lookup
                = new HashMap<Integer,FiltroEstadosPeticion>();

        static {
            for(FiltroEstadosPeticion d : FiltroEstadosPeticion.values())
                lookup.put(d.valor, d);
        }

        public final int valor;

        private FiltroEstadosPeticion(int valor) {
            this.valor = valor;
        }

        public static FiltroEstadosPeticion get(Integer valor){
            // get(12) returns TODAS, and get(10) returns NO_TERMINADAS.
            return lookup.get(valor);
        }
    }

    /**
     * Four states coded 0 to 3 in declaration order. The int code is what gets kept, so changing a
     * constant's code changes which constant an already stored int decodes to.
     */
    public enum EstadoPeticion {
        ABIERTO(0), EN_PROCESO(1), CERRADO(2), ELIMINADA(3);
        private static final Map<Integer,EstadoPeticion> lookup
                = new HashMap<Integer,EstadoPeticion>();

        static {
            for(EstadoPeticion d : EstadoPeticion.values())
                lookup.put(d.valor, d);
        }

        public final int valor;

        private EstadoPeticion(int valor) {
            this.valor = valor;
        }

        public static EstadoPeticion get(Integer valor){
            // get(3) returns ELIMINADA; any code outside 0 to 3 returns null.
            return lookup.get(valor);
        }
    }
    /**
     * Codes 1 and 2 with nothing at 0, so get(0) returns null and not PETICION.
     */
    public enum TipoPeticion {
        PETICION(1), RESERVA(2);
        private static final Map<Integer,TipoPeticion> lookup
                = new HashMap<Integer,TipoPeticion>();

        static {
            for(TipoPeticion d : TipoPeticion.values())
                lookup.put(d.valor, d);
        }

        public final int valor;

        private TipoPeticion(int valor) {
            this.valor = valor;
        }

        public static TipoPeticion get(Integer valor){
            return lookup.get(valor);
        }
    }

    /**
     * Only 0 and 1 are coded, so get(1) returns STAFF_SIMPLE and get(2) returns null.
     */
    public enum TipoStaff {
        NO_STAFF(0), STAFF_SIMPLE(1);
        private static final Map<Integer,TipoStaff> lookup
                = new HashMap<Integer,TipoStaff>();

        static {
            for(TipoStaff d : TipoStaff.values())
                lookup.put(d.valor, d);
        }

        public final int valor;

        private TipoStaff(int valor) {
            this.valor = valor;
        }

        public static TipoStaff get(Integer valor){
            return lookup.get(valor);
        }
    }

    /**
     * HOTEL and EVENTO here are separate constants from the same-named ones in TipoCategoriaDeSala
     * and carry other codes, 1 and 2 here against 2 and 4 there. An int must therefore be decoded
     * with the enum it came from.
     */
    public enum TipoFormularioStaff {
        SIN_STAFF(0), HOTEL(1), EVENTO(2);
        private static final Map<Integer,TipoFormularioStaff> lookup
                = new HashMap<Integer,TipoFormularioStaff>();

        static {
            for(TipoFormularioStaff d : TipoFormularioStaff.values())
                lookup.put(d.valor, d);
        }

        public final int valor;

        private TipoFormularioStaff(int valor) {
            this.valor = valor;
        }

        public static TipoFormularioStaff get(Integer valor){
            return lookup.get(valor);
        }
    }

    /**
     * Codes run from 1 for NINGUNA to 5, so no constant has code 0.
     */
    public enum TipoCategoriaDeSala {
        NINGUNA(1), HOTEL(2), RESTAURANTE(3), EVENTO(4), DISCOTECAS(5);
        private static final Map<Integer,TipoCategoriaDeSala> lookup
                = new HashMap<Integer,TipoCategoriaDeSala>();

        static {
            for(TipoCategoriaDeSala d : TipoCategoriaDeSala.values())
                lookup.put(d.valor, d);
        }

        public final int valor;

        private TipoCategoriaDeSala(int valor) {
            this.valor = valor;
        }

        /**
         * get(5) returns DISCOTECAS and get(0) returns null.
         */
        public static TipoCategoriaDeSala get(Integer valor){
            return lookup.get(valor);
        }
    }

    /**
     * Codes 1 to 4. QR here has code 2 while MenuLateral.QR has code 1, so the two codes are not
     * interchangeable.
     */
    public enum TipoEntradaASala
    {
        NORMAL(1), QR(2), WEB(3), INVISIBLE(4);
        private static final Map<Integer,TipoEntradaASala> lookup
                = new HashMap<Integer,TipoEntradaASala>();

        static {
            for(TipoEntradaASala d : TipoEntradaASala.values())
                lookup.put(d.valor, d);
        }

        public final int valor;

        private TipoEntradaASala(int valor) {
            this.valor = valor;
        }

        public static TipoEntradaASala get(Integer valor){
            // get(4) returns INVISIBLE.
            return lookup.get(valor);
        }
    }

    /**
     * Declaration order and codes differ here. SIN_VALOR is ordinal 0 with valor -1, ENCENDIDA is
     * ordinal 1 with valor 1, and APAGADA is ordinal 2 with valor 0, so only valor and get give
     * the coded meaning.
     */
    public enum TipoEstadoWifi {
        SIN_VALOR(-1), ENCENDIDA(1), APAGADA(0);
        private static final Map<Integer,TipoEstadoWifi> lookup
                = new HashMap<Integer,TipoEstadoWifi>();

        static {
            // A negative Integer is an ordinary HashMap key, so the map ends up with keys -1, 1
            // and 0.
            for(TipoEstadoWifi d : TipoEstadoWifi.values())
                lookup.put(d.valor, d);
        }

        public final int valor;

        private TipoEstadoWifi(int valor) {
            this.valor = valor;
        }

        public static TipoEstadoWifi get(Integer valor){
            // get(-1) returns SIN_VALOR, get(0) returns APAGADA and get(2) returns null.
            return lookup.get(valor);
        }
    }

    /**
     * Three codes, 0 to 2, equal to the ordinals.
     */
    public enum TipoCodigoQR
    {
        SIN_QR(0), URL_PRIVADA(1), URL_PUBLICA(2);
        private static final Map<Integer,TipoCodigoQR> lookup
                = new HashMap<Integer,TipoCodigoQR>();

        static {
            for(TipoCodigoQR d : TipoCodigoQR.values())
                lookup.put(d.valor, d);
        }

        public final int valor;

        private TipoCodigoQR(int valor) {
            this.valor = valor;
        }

        public static TipoCodigoQR get(Integer valor){
            // get(1) returns URL_PRIVADA; get(3) returns null.
            return lookup.get(valor);
        }
    }

    /**
     * SIN_DEFINIR takes code 0, and the two query kinds take 1 and 2.
     */
    public enum TipoConsultaVisitas
    {
        SIN_DEFINIR(0), USUARIOS_QUE_MAS_TE_VISITAN(1), ULTIMOS_QUE_TE_VISITAN(2);
        private static final Map<Integer,TipoConsultaVisitas> lookup
                = new HashMap<Integer,TipoConsultaVisitas>();

        static {
            for(TipoConsultaVisitas d : TipoConsultaVisitas.values())
                lookup.put(d.valor, d);
        }

        public final int valor;

        private TipoConsultaVisitas(int valor) {
            this.valor = valor;
        }

        public static TipoConsultaVisitas get(Integer valor){
            // get(2) returns ULTIMOS_QUE_TE_VISITAN.
            return lookup.get(valor);
        }
    }

    /**
     * Codes 0 to 2 in declaration order.
     */
    public enum TipoMensajeAviso {
        CLIC_ESTADO_CONEXION(0), NO_PROVIDER(1), SOLO_GPS(2);
        private static final Map<Integer,TipoMensajeAviso> lookup
                = new HashMap<Integer,TipoMensajeAviso>();

        static {
            for(TipoMensajeAviso d : TipoMensajeAviso.values())
                lookup.put(d.valor, d);
        }

        public final int valor;

        private TipoMensajeAviso(int valor) {
            this.valor = valor;
        }

        public static TipoMensajeAviso get(Integer valor){
            // get(0) returns CLIC_ESTADO_CONEXION, and a code above 2 returns null.
            return lookup.get(valor);
        }
    }

    /**
     * DESCONOCIDA holds code 0, and the two channels hold 1 and 2.
     */
    public enum TipoInvitacion
    {
        DESCONOCIDA(0), CORREO(1), TELEFONO(2);
        private static final Map<Integer,TipoInvitacion> lookup
                = new HashMap<Integer,TipoInvitacion>();

        static {
            for(TipoInvitacion d : TipoInvitacion.values())
                lookup.put(d.valor, d);
        }

        public final int valor;

        private TipoInvitacion(int valor) {
            this.valor = valor;
        }

        public static TipoInvitacion get(Integer valor){
            // get(1) returns CORREO.
            return lookup.get(valor);
        }
    }

    /**
     * Codes 0 to 2, equal to the ordinals.
     */
    public enum TipoGrupoExpectativa {
        TRABAJO(0), OCIO(1), DEPORTES(2);
        private static final Map<Integer,TipoGrupoExpectativa> lookup
                = new HashMap<Integer,TipoGrupoExpectativa>();

        static {
            for(TipoGrupoExpectativa d : TipoGrupoExpectativa.values())
                lookup.put(d.valor, d);
        }

        public final int valor;

        private TipoGrupoExpectativa(int valor) {
            this.valor = valor;
        }

        public static TipoGrupoExpectativa get(Integer valor){
            // get(2) returns DEPORTES.
            return lookup.get(valor);
        }
    }

    /**
     * Codes 0 to 2; PROFESIONAL is 2 here and also 2 in TipoPerfil, but they are different types
     * and each get searches only its own map.
     */
    public enum TipoGrupoAgenda {
        CONOCIDO(0), CONTACTO(1), PROFESIONAL(2);
        private static final Map<Integer,TipoGrupoAgenda> lookup
                = new HashMap<Integer,TipoGrupoAgenda>();

        static {
            for(TipoGrupoAgenda d : TipoGrupoAgenda.values())
                lookup.put(d.valor, d);
        }

        public final int valor;

        private TipoGrupoAgenda(int valor) {
            this.valor = valor;
        }

        public static TipoGrupoAgenda get(Integer valor){
            // get(0) returns CONOCIDO.
            return lookup.get(valor);
        }
    }

    //Consulta de usuarios desde agenda usuario o profesional
    public enum TipoConsultaUsuarios {
        /**
         * Four codes, 0 to 3, with 0 held by DESCONOCIDA.
         */
        DESCONOCIDA(0), MAS_RECIENTES(1), MAS_ANTIGUOS(2), EN_HUECO(3);
        private static final Map<Integer,TipoConsultaUsuarios> lookup
                = new HashMap<Integer,TipoConsultaUsuarios>();

        static {
            for(TipoConsultaUsuarios d : TipoConsultaUsuarios.values())
                lookup.put(d.valor, d);
        }

        public final int valor;

        private TipoConsultaUsuarios(int valor) {
            this.valor = valor;
        }

        public static TipoConsultaUsuarios get(Integer valor){
            // get(3) returns EN_HUECO.
            return lookup.get(valor);
        }
    }

    /**
     * Six codes from 0 for DESCONOCIDA to 5 for ANONIMOHTML, contiguous and in declaration order.
     */
    public enum TipoConfigSala {
        DESCONOCIDA(0), SIMPLE(1), CONHTML(2), CONFICHERO(3),
        PUBLICIDADSOLOHTML(4), ANONIMOHTML(5);
        private static final Map<Integer,TipoConfigSala> lookup
                = new HashMap<Integer,TipoConfigSala>();

        static {
            for(TipoConfigSala d : TipoConfigSala.values())
                lookup.put(d.valor, d);
        }

        public final int valor;

        private TipoConfigSala(int valor) {
            this.valor = valor;
        }

        public static TipoConfigSala get(Integer valor){
            // get(4) returns PUBLICIDADSOLOHTML and get(6) returns null.
            return lookup.get(valor);
        }
    }

    /**
     * Codes 0 to 2, with 0 held by SIN_PERFIL.
     */
    public enum TipoPerfil {
        SIN_PERFIL(0), PUBLICO(1), PROFESIONAL(2);
        private static final Map<Integer,TipoPerfil> lookup
                = new HashMap<Integer,TipoPerfil>();

        static {
            for(TipoPerfil d : TipoPerfil.values())
                lookup.put(d.valor, d);
        }

        public final int valor;

        private TipoPerfil(int valor) {
            this.valor = valor;
        }

        public static TipoPerfil get(Integer valor){
            // get(1) returns PUBLICO.
            return lookup.get(valor);
        }
    }

    /**
     * Codes rise from 0 for BUENA to 2 for MALA in declaration order.
     */
    public enum TipoEstadoConexion {
        BUENA(0), REGULAR(1), MALA(2);
        private static final Map<Integer,TipoEstadoConexion> lookup
                = new HashMap<Integer,TipoEstadoConexion>();

        static {
            for(TipoEstadoConexion d : TipoEstadoConexion.values())
                lookup.put(d.valor, d);
        }

        public final int valor;

        private TipoEstadoConexion(int valor) {
            this.valor = valor;
        }

        public static TipoEstadoConexion get(Integer valor){
            // get(2) returns MALA.
            return lookup.get(valor);
        }
    }

    /**
     * Codes start at 1, so get(0) returns null.
     */
    public enum TipoDescargaImagen {
        DESCARGAID(1), DESCARGAURLSTATIC(2), DESCARGAURL(3);
        private static final Map<Integer,TipoDescargaImagen> lookup
                = new HashMap<Integer,TipoDescargaImagen>();

        static {
            for(TipoDescargaImagen d : TipoDescargaImagen.values())
                lookup.put(d.valor, d);
        }

        public final int valor;

        private TipoDescargaImagen(int valor) {
            this.valor = valor;
        }

        public static TipoDescargaImagen get(Integer valor){
            // get(3) returns DESCARGAURL.
            return lookup.get(valor);
        }
    }

    /**
     * Codes 0 to 2, with 0 held by SIN_DEFINIR.
     */
    public enum TipoSexo {
        SIN_DEFINIR(0), HOMBRE(1), MUJER(2);
        private static final Map<Integer,TipoSexo> lookup
                = new HashMap<Integer,TipoSexo>();

        static {
            for(TipoSexo d : TipoSexo.values())
                lookup.put(d.valor, d);
        }

        public final int valor;

        private TipoSexo(int valor) {
            this.valor = valor;
        }

        public static TipoSexo get(Integer valor){
            // get(2) returns MUJER.
            return lookup.get(valor);
        }
    }

    /**
     * Codes 1 to 3. COMENTARIO here is 3 while TamImagen.COMENTARIO is 2, so the two must not be
     * mixed.
     */
    public enum TipoImagen {
        USUARIO(1), SALA(2), COMENTARIO(3);
        private static final Map<Integer,TipoImagen> lookup
                = new HashMap<Integer,TipoImagen>();

        static {
            for(TipoImagen d : TipoImagen.values())
                lookup.put(d.valor, d);
        }

        public final int valor;

        private TipoImagen(int valor) {
            this.valor = valor;
        }

        public static TipoImagen get(Integer valor){
            // get(1) returns USUARIO and get(0) returns null.
            return lookup.get(valor);
        }
    }

    /**
     * The codes are not contiguous: 0, 24, 56 and 87. Only these four ints resolve, so get(1) or
     * get(25) returns null, and no arithmetic on valor reaches another constant.
     */
    public enum TipoRegistro {
        NORMAL(0), FACEBOOK(24), TWITTER(56), LINKEDIN(87);
        private static final Map<Integer,TipoRegistro> lookup
                = new HashMap<Integer,TipoRegistro>();

        static {
            for(TipoRegistro d : TipoRegistro.values())
                lookup.put(d.valor, d);
        }

        public final int valor;

        private TipoRegistro(int valor) {
            this.valor = valor;
        }

        public static TipoRegistro get(Integer valor){
            // get(24) returns FACEBOOK.
            return lookup.get(valor);
        }
    }

    /**
     * Fourteen constants coded contiguously from 0 for NO_VALIDO to 13 for
     * STAFF_PETICION_GESTIONADA. The spacing inside the list has no effect on the values.
     */
    public enum TipoPush
    {
        NO_VALIDO               (0), MENSAJE             (1), TARJETA     (2),
        SALA                    (3), ADMIN               (4), CAMBIO_EXPECTATIVAS (5),
        ANADIDO_AGENDA          (6), CAMBI0_GRUPO_NIVEL (7), VISTO_PERFIL (8),
        NUEVO_USU_INVITA        (9), NUEVO_USU_FB        (10), NUEVO_USU_FB_AGENDA (11),
        STAFF_PETICION_RECIBIDA (12), STAFF_PETICION_GESTIONADA(13);
        private static final Map<Integer,TipoPush> lookup
                = new HashMap<Integer,TipoPush>();

        static {
            // With fourteen distinct codes the map ends up holding fourteen entries.
            for(TipoPush d : TipoPush.values())
                lookup.put(d.valor, d);
        }

        public final int valor;

        private TipoPush(int valor) {
            this.valor = valor;
        }

        public static TipoPush get(Integer valor){
            // get(12) returns STAFF_PETICION_RECIBIDA; get(14) returns null, not NO_VALIDO, so an
            // unknown code and code 0 come back differently.
            return lookup.get(valor);
        }
    }

    /**
     * Five codes, 0 to 4, equal to the ordinals.
     */
    public enum TamImagen {
        PEQUENA(0), MEDIANA(1), COMENTARIO(2), COMENTARIOPEQ(3), COMENTARIOMED(4);
        private static final Map<Integer,TamImagen> lookup
                = new HashMap<Integer,TamImagen>();

        static {
            for(TamImagen d : TamImagen.values())
                lookup.put(d.valor, d);
        }

        public final int valor;

        private TamImagen(int valor) {
            this.valor = valor;
        }

        public static TamImagen get(Integer valor){
            // get(3) returns COMENTARIOPEQ.
            return lookup.get(valor);
        }
    }

    /**
     * Only the two sparse codes 22 and 37 exist, so any other int returns null from get, for
     * example 0 or 1.
     */
    public enum Idiomas {
        ESPANOL(22), INGLES(37);
        private static final Map<Integer,Idiomas> lookup
                = new HashMap<Integer,Idiomas>();

        static {
            for(Idiomas d : Idiomas.values())
                lookup.put(d.valor, d);
        }

        public final int valor;

        private Idiomas(int valor) {
            this.valor = valor;
        }

        public static Idiomas get(Integer valor){
            // get(37) returns INGLES.
            return lookup.get(valor);
        }
    }

    /**
     * Codes 1 and 2, so get(0) returns null.
     */
    public enum BusquedaSalas {
        BUSQUEDA_SIN_NUM_USUARIOS(1), BUSQUEDA_CON_NUM_USUARIOS(2);
        private static final Map<Integer,BusquedaSalas> lookup
                = new HashMap<Integer,BusquedaSalas>();

        static {
            for(BusquedaSalas d : BusquedaSalas.values())
                lookup.put(d.valor, d);
        }

        public final int valor;

        private BusquedaSalas(int valor) {
            this.valor = valor;
        }

        public static BusquedaSalas get(Integer valor){
            // get(2) returns BUSQUEDA_CON_NUM_USUARIOS.
            return lookup.get(valor);
        }
    }

    /**
     * Seven codes, 1 to 7, each one more than the constant's ordinal.
     */
    public enum TipoAppSpotlinker {
        SPOTLINKER(1), CLON_1(2), SPOTLINKER_HOTEL(3), CONGRESO_VIVEROS(4),
        SPOTLINKER_HOTEL_MOVIL(5),LAS_ARENAS(6), VDN(7);
        private static final Map<Integer,TipoAppSpotlinker> lookup
                = new HashMap<Integer,TipoAppSpotlinker>();

        static {
            for(TipoAppSpotlinker d : TipoAppSpotlinker.values())
                lookup.put(d.valor, d);
        }

        public final int valor;

        private TipoAppSpotlinker(int valor) {
            this.valor = valor;
        }

        public static TipoAppSpotlinker get(Integer valor){
            // get(7) returns VDN and get(8) returns null.
            return lookup.get(valor);
        }
    }

    /**
     * Codes 1 to 4. They coincide numerically with TipoPush's 1 to 4, but the two enums are
     * unrelated in this code.
     */
    public enum TipoAviso {
        AVISO_MENSAJE_GRUPO(1), AVISO_TARJETA_RECIBIDA(2),
        AVISO_A_USUARIOS_DE_SALA (3), AVISO_DE_ADMINISTRADOR(4);
        private static final Map<Integer,TipoAviso> lookup
                = new HashMap<Integer,TipoAviso>();

        static {
            for(TipoAviso d : TipoAviso.values())
                lookup.put(d.valor, d);
        }

        public final int valor;

        private TipoAviso(int valor) {
            this.valor = valor;
        }

        public static TipoAviso get(Integer valor){
            // get(4) returns AVISO_DE_ADMINISTRADOR; this method searches only TipoAviso's own
            // map.
            return lookup.get(valor);
        }
    }
}
