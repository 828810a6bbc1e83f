// Part of the stand-in for the app's back-end servers (stubs/server; see ServidorStandIn and the README).
package servidor;

import static conexion.CodigosDeError.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import elbeTia.Enumerados;
import quaroLin.MsgConst;
import ralleNo.CliSrvDameUsuariosDeSala;
import ralleNo.SrvCliDatosUsuario;
import selriVik.PdaSrvAnadirComentarioSala;
import selriVik.PdaSrvDameComentariosDeSalaPaginaAntOSig;
import selriVik.PdaSrvDameComentariosDeSalaUltimos;
import selriVik.PdaSrvDameDepartamentosDeSala;
import selriVik.PdaSrvHacerPeticionADep;
import selriVik.SrvPdaComentario;
import selriVik.SrvPdaDepartamento;
import servidor.Estado.Comentario;
import servidor.Estado.Peticion;
import servidor.Estado.Sala;
import servidor.Estado.Usuario;

/**
 * Las peticiones del interior de una sala: sus comentarios (las páginas que lee ListadoComentariosFragment y
 * los nuevos de NuevoComentarioActivity), los usuarios que están en ella, sus departamentos y las peticiones del
 * formulario de la sala. Al arrancar lee el contenido de las salas de stubs/server/contenido/contenido.csv.
 */
class ServidorInterior implements ServidorPrincipal.Area {

	static final String RUTA_CONTENIDO = "stubs/server/contenido/contenido.csv";
	/** Los comentarios y usuarios que se mandan de cada vez (la app pide 20 usuarios; los comentarios igual). */
	static final int PAGINA = 20;

	private final Estado estado;
	/** idUsuario → id, hora y modo (invisible o no) de su entrada en la sala en que está. */
	private final Map<Integer, Object[]> entradas = new HashMap<Integer, Object[]>();
	private int ultimaEntrada = 0;

	ServidorInterior(Estado estado) {
		this.estado = estado;
		try {
			cargarContenido(new File(RUTA_CONTENIDO));
		} catch (Exception e) {
			System.out.println("Sin contenido de salas: " + e);
		}
	}

	public boolean atender(byte tag, byte[] p, Respuesta r) {
		switch (tag) {
		case MsgConst.PDA_SVR_DAME_COMENTARIOS_SALA_ULTIMOS: comentariosUltimos(p, r); break;
		case MsgConst.PDA_SVR_DAME_COMENTARIOS_SALA_ANTERIORES: comentariosPagina(p, r); break;
		case MsgConst.PDA_SVR_ANADIR_COMENTARIO_USUARIO_SALA: anadirComentario(p, r); break;
		case MsgConst.PDA_SVR_DAME_USUARIOS_DE_SALA: usuariosDeSala(p, r); break;
		case MsgConst.PDA_SRV_DAME_DEPARTAMENTOS_DE_SALA: departamentos(p, r); break;
		case MsgConst.PDA_SRV_HACER_PETICION_STAFF: hacerPeticion(p, r); break;
		default:
			return false;
		}
		return true;
	}

	/**
	 * Una línea por sala: idSala;pagina;zip;formulario;departamentos. pagina y zip, rutas en el servidor HTTP
	 * (Estado.urlHttp) de la urlPublica y del fichero ZIP, '-' si no tiene; formulario, Enumerados.TipoFormularioStaff;
	 * departamentos, id=nombre separados por '|'.
	 */
	private void cargarContenido(File fichero) throws Exception {
		for (String[] c : Estado.lineas(fichero)) {
			Sala s = estado.salas.get(Integer.parseInt(c[0].trim()));
			if (s == null)
				continue;
			if (!c[1].trim().equals("-"))
				s.urlPublica = estado.urlHttp + c[1].trim();
			if (!c[2].trim().equals("-"))
				s.fichero = estado.urlHttp + c[2].trim();
			s.tipoFormularioStaff = Integer.parseInt(c[3].trim());
			for (String d : c[4].trim().split("\\|")) {
				int igual = d.indexOf('=');
				if (igual > 0)
					s.departamentos.put(Integer.parseInt(d.substring(0, igual).trim()), d.substring(igual + 1).trim());
			}
		}
	}

	// ---------------------------------------------------------------------------------------------------------
	// Comentarios

	/** Los comentarios de la sala con id mayor que idComentarioMaxRecibido, los más nuevos primero. */
	private void comentariosUltimos(byte[] p, Respuesta r) {
		PdaSrvDameComentariosDeSalaUltimos m = new PdaSrvDameComentariosDeSalaUltimos();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		enviarComentarios(estado, m.getIdSala(), m.getIdUsuario(), m.getIdComentarioMaxRecibido(), Integer.MAX_VALUE, r);
	}

	/** La página siguiente (consultarPagAnterior) o la anterior en el tiempo a idComentario. */
	private void comentariosPagina(byte[] p, Respuesta r) {
		PdaSrvDameComentariosDeSalaPaginaAntOSig m = new PdaSrvDameComentariosDeSalaPaginaAntOSig();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		if (m.getConsultarPagAnterior())
			enviarComentarios(estado, m.getIdSala(), m.getIdUsuario(), m.getIdComentarioMinRecibido(), Integer.MAX_VALUE, r);
		else
			enviarComentarios(estado, m.getIdSala(), m.getIdUsuario(), 0, m.getIdComentarioMinRecibido(), r);
	}

	/**
	 * La cuenta y los comentarios de la sala con idMin < id < idMax, como mucho una página, del más nuevo al más
	 * antiguo. Los privados solo los ven su autor y los administradores de la sala.
	 */
	static void enviarComentarios(Estado estado, int idSala, int idUsuario, int idMin, int idMax, Respuesta r) {
		Sala sala = estado.salas.get(idSala);
		Usuario pide = estado.usuarios.get(idUsuario);
		List<byte[]> lista = new ArrayList<byte[]>();
		for (int i = estado.comentarios.size() - 1; i >= 0 && sala != null && lista.size() < PAGINA; i--) {
			Comentario c = estado.comentarios.get(i);
			if (c.idSala != idSala || c.borrado || c.id <= idMin || c.id >= idMax)
				continue;
			if (!c.esPublico && c.idUsuario != idUsuario && (pide == null || !sala.admins.contains(pide.alias)))
				continue;
			Usuario u = estado.usuarios.get(c.idUsuario);
			String nombre = u.mostrarNombre ? (u.nombre + " " + u.apellidos).trim() : "";
			lista.add(new SrvPdaComentario(u.alias, c.texto, new Date(c.fecha.getTime()), c.fecha, c.esAnonimo, c.id, ServidorChat.sinDatos(u.foto),
					c.desdeSala, c.foto, ServidorChat.sinDatos(nombre)).encodeConNumeroDeMensaje(r.numMensaje));
		}
		r.lista(lista);
	}

	/** Salas.subirComentario: 0, o US_USUARIO_BLOQUEADO_EN_SALA si el administrador le ha bloqueado. */
	private void anadirComentario(byte[] p, Respuesta r) {
		PdaSrvAnadirComentarioSala m = new PdaSrvAnadirComentarioSala();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.usuarios.get(m.getIdUsuario());
		Sala sala = estado.salas.get(m.getIdSala());
		if (u == null) {
			r.entero(US_USUARIO_NO_REGISTRADO);
			return;
		}
		if (sala == null) {
			r.entero(GE_ERROR_DESCONOCIDO);
			return;
		}
		Date hasta = sala.bloqueados.get(u.alias.toLowerCase());
		if (hasta != null && hasta.after(new Date())) {
			r.entero(US_USUARIO_BLOQUEADO_EN_SALA);
			return;
		}
		Comentario c = new Comentario();
		c.id = estado.comentarios.size() + 1;
		c.idSala = sala.id;
		c.idUsuario = u.id;
		c.texto = m.getComentario();
		c.foto = m.getFotoComentario();
		c.esAnonimo = m.getEsAnonimo();
		c.desdeSala = m.getDesdeSala();
		c.esPublico = m.getEsPublico();
		estado.comentarios.add(c);
		r.entero(GE_SIN_ERRORES);
	}

	// ---------------------------------------------------------------------------------------------------------
	// Usuarios en la sala

	/**
	 * Usuarios.dameUsuariosDeSala: los que están en la sala, por su entrada, los más recientes primero. MAS_RECIENTES
	 * da los que entraron después de maxIdEntrada (con 0 y 0, los últimos); MAS_ANTIGUOS, los de antes de
	 * minIdEntrada. La cuenta (0 si no hay ninguno) y un SrvCliDatosUsuario por usuario.
	 */
	private void usuariosDeSala(byte[] p, Respuesta r) {
		CliSrvDameUsuariosDeSala m = new CliSrvDameUsuariosDeSala();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario pide = estado.usuarios.get(m.getIdUsuario());
		if (pide == null || !pide.pass.equals(m.getPass())) {
			r.entero(US_PASS_INCORRECTO);
			return;
		}
		Sala sala = estado.salas.get(m.getIdSala());
		List<Integer> ids = new ArrayList<Integer>();
		for (Map.Entry<Integer, Integer> e : estado.salaDeUsuario.entrySet()) {
			if (e.getValue() != m.getIdSala()) {
				entradas.remove(e.getKey());
				continue;
			}
			// quien pasa de invisible a visible, o al revés, hace una entrada nueva con su tipo
			boolean invisible = estado.usuarios.get(e.getKey()).invisible;
			if (!entradas.containsKey(e.getKey()) || (Boolean) entradas.get(e.getKey())[2] != invisible)
				entradas.put(e.getKey(), new Object[] { ++ultimaEntrada, new Date(), invisible });
			ids.add(e.getKey());
		}
		boolean antiguos = m.getTipoConsulta() == Enumerados.TipoConsultaUsuarios.MAS_ANTIGUOS.valor;
		ids.sort((a, b) -> (Integer) entradas.get(b)[0] - (Integer) entradas.get(a)[0]);
		Respuesta lista = new Respuesta(r.numMensaje);
		for (int id : ids) {
			int idEntrada = (Integer) entradas.get(id)[0];
			Date fecha = (Date) entradas.get(id)[1];
			if (antiguos ? idEntrada >= m.getMinIdEntrada() : idEntrada <= m.getMaxIdEntrada())
				continue;
			if (lista.tramas.size() == Math.min(PAGINA, m.getMaxNumUsuarios()))
				break;
			Usuario u = estado.usuarios.get(id);
			String nombre = u.mostrarNombre ? (u.nombre + " " + u.apellidos).trim() : "";
			int staff = sala.staff.contains(u.alias) ? Enumerados.TipoStaff.STAFF_SIMPLE.valor : Enumerados.TipoStaff.NO_STAFF.valor;
			lista.mensaje(new SrvCliDatosUsuario(u.alias, ServidorChat.sinDatos(u.foto), ServidorChat.sinDatos(nombre),
					ServidorChat.SIN_DATOS, ServidorChat.SIN_DATOS, u.tipoPerfilVisible, idEntrada, fecha,
					(int) ((System.currentTimeMillis() - fecha.getTime()) / 1000), (u.invisible ? Enumerados.TipoEntradaASala.INVISIBLE : Enumerados.TipoEntradaASala.NORMAL).valor,
					staff)
					.encodeConNumeroDeMensaje(r.numMensaje));
		}
		r.lista(lista.tramas);
	}

	// ---------------------------------------------------------------------------------------------------------
	// Departamentos y peticiones

	/** Salas.dameDepatamentosDeSala: la cuenta (0 si no tiene) y un SrvPdaDepartamento por departamento. */
	private void departamentos(byte[] p, Respuesta r) {
		PdaSrvDameDepartamentosDeSala m = new PdaSrvDameDepartamentosDeSala();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.usuarios.get(m.getIdUsuario());
		if (u == null || !u.pass.equals(m.getPassUsuario())) {
			r.entero(US_PASS_INCORRECTO);
			return;
		}
		Sala sala = estado.salas.get(m.getIdSala());
		if (sala == null) {
			r.entero(0);
			return;
		}
		r.entero(sala.departamentos.size());
		for (Map.Entry<Integer, String> d : sala.departamentos.entrySet())
			r.mensaje(new SrvPdaDepartamento(d.getKey(), d.getValue()).encodeConNumeroDeMensaje(r.numMensaje));
	}

	/** Salas.enviarPeticionSala: guarda la petición, abierta, para el staff de la sala del departamento; 0 o el error. */
	private void hacerPeticion(byte[] p, Respuesta r) {
		PdaSrvHacerPeticionADep m = new PdaSrvHacerPeticionADep();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.usuarios.get(m.getIdUsuario());
		if (u == null || !u.pass.equals(m.getPassUsuario())) {
			r.entero(US_PASS_INCORRECTO);
			return;
		}
		Sala sala = null;
		for (Sala s : estado.salas.values())
			if (s.departamentos.containsKey(m.getIdDepartamento()))
				sala = s;
		if (sala == null) {
			r.entero(GE_ERROR_DESCONOCIDO);
			return;
		}
		Peticion pet = estado.nuevaPeticion();
		pet.idSala = sala.id;
		pet.idUsuario = u.id;
		pet.idDepartamento = m.getIdDepartamento();
		pet.departamento = sala.departamentos.get(m.getIdDepartamento());
		pet.numHabitacion = m.getNumHabitacion();
		pet.nombre = m.getNombre();
		pet.apellidos = m.getApellidos();
		pet.texto = m.getPeticion();
		pet.tipo = m.getTipoPeticion();
		pet.estado = Enumerados.EstadoPeticion.ABIERTO.valor;
		r.entero(GE_SIN_ERRORES);
	}
}
