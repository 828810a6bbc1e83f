package elbeTia;

import android.content.Context;

import java.util.ArrayList;

import aldeZo.Agenda;
import bbdd.Bbdd;
import conexion.CodigosDeError;

/**
 * Operaciones que se lanzan desde varias pantallas y servicios.
 */
public class OperacionesComunes {

	/**
	 * Sincroniza la agenda local con la del servidor: si el servidor indica que hay cambios (-133),
	 * descarga los contactos, los guarda en la base de datos, recuerda el ultimo cambio y confirma
	 * la descarga. No muestra nada, porque puede ejecutarse fuera del hilo de la interfaz.
	 */
	public static void sincronizacionAgenda(Bbdd bd, Context context) {
		Agenda agenda = Agenda.getAgenda();
		SincronizacionContacto sinc = agenda.sincronizacionAgenda(context, bd.getidUltimaModificacionAgenda());
		if (sinc.codError == CodigosDeError.AG_SINCRONIZAR_POR_MOD_AUTOMATICA) {
			ArrayList<ContactoAgenda> contactos = agenda.cargarContactosDeAgenda(context, sinc.idUltimoContacto);
			if (contactos != null) {
				bd.addContactoCache(contactos);
				bd.addUltimaModificacionAgenda(sinc.idUltimoCambio);
				agenda.confirmarDescargaDeContactosPorModifAuto(sinc.idUltimoCambio, sinc.idUltimoContacto, context);
			}
		}
	}
}
