/*
 * Robolectric tests of the contact agenda against the test server: adding a contact to a group and
 * level, showing and filtering it in its tab, editing and deleting it from its card, opening its
 * room from afar, saving expectations with their notifications, and downloading the agenda on
 * login. Each test creates users on the server, stores a session for one of them and builds
 * activities from an intent made by contacto(). It clicks through views and menus, waits with
 * esperar, then checks the server's servidor.estado (agendas, notificaciones) and the phone's
 * local Bbdd.
 */
package agenda;

import static mensajes.Ayuda.filas;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import activities.agenda.AnadirContactoActivity;
import activities.agenda.ConsultarContactoActivity;
import activities.agenda.EditarContactoActivity;
import activities.agenda.ExpectativasActivity;
import activities.inicial.InicioSesionActivity;
import activities.interiorSala.InteriorSalaRemotaActivity;
import activities.menuLateral.BaseAppActivity;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import bbdd.Bbdd;
import elbeTia.ContactoAgenda;
import elbeTia.DatosSala;
import elbeTia.Enumerados;
import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;
import fragments.agenda.ContactosFragment;
import fragments.tabs.TabsFragment;
import pruebas.PruebaConServidor;
import servidor.Estado;
import servidor.Estado.Usuario;
import util.ComplexPreferences;

/** La agenda: añadir un contacto en un grupo, verlo, editarlo, sus expectativas, borrarlo y la sincronización. */
public class AgendaTest extends PruebaConServidor {

	@Test
	public void anadirloEnUnGrupoLoMuestraEnSuPestanaYSeBusca() throws Exception {
		Usuario ana = usuario("ana", "secreto");
		usuario("beto", "secreto");
		sesionGuardada(ana);
		// The tabs fragment is placed in a real BaseAppActivity; tab index 1 is "Contactos", where
		// a contact saved in the contactos group must appear.
		final BaseAppActivity base = Robolectric.buildActivity(BaseAppActivity.class).setup().get();
		final TabsFragment tabs = TabsFragment.newInstance(new String[] { "Amigos", "Contactos", "Profesional" },
				Enumerados.ConfiguracionPestanas.AGENDA);
		base.switchContent(tabs);
		// Waits until the adapter exists and the contacts fragment has created its view, because
		// both are built asynchronously.
		esperar(() -> tabs.adapter != null && ((ContactosFragment) tabs.adapter.getItem(1)).getView() != null);
		final ContactosFragment contactos = (ContactosFragment) tabs.adapter.getItem(1);
		final ListView lista = (ListView) contactos.getView().findViewById(R.id.lista);

		// beto arrives with group 0, level 0 and room 3; the radio choices below override the
		// group and level.
		final Activity anadir = Robolectric.buildActivity(AnadirContactoActivity.class, contacto("beto", 0, 0, 3)).setup().get();
		((RadioGroup) anadir.findViewById(R.id.grupos)).check(R.id.contactos);
		((RadioGroup) anadir.findViewById(R.id.grupos2)).check(R.id.nivel2);
		anadir.findViewById(R.id.guardar).performClick();
		esperar(anadir::isFinishing);
		// After saving, the flow goes on to the expectations screen, marked as a new contact.
		Intent exp = shadowOf(anadir).getNextStartedActivity();
		assertEquals(ExpectativasActivity.class.getName(), exp.getComponent().getClassName());
		assertTrue(exp.getBooleanExtra("nuevo", false));
		Estado.Contacto c = servidor.estado.agendas.get(ana.id).get(0);
		// With the contactos group and its nivel2, the server stores level 102; room 3 from the
		// intent is kept.
		assertEquals(102, c.idNivel);
		assertEquals(3, c.idSala);

		esperar(() -> filas(lista).size() == 1);
		assertTrue(filas(lista).get(0).contains("beto"));
		// "zz" matches no row, and clearing the filter brings the single row back.
		contactos.setFiltro("zz");
		esperar(() -> filas(lista).isEmpty());
		contactos.clearFiltro();
		esperar(() -> filas(lista).size() == 1);
	}

	@Test
	public void alCambiarDeGrupoNoSeGuardaHastaElegirUnNivelDeEse() throws Exception {
		Usuario ana = usuario("ana", "secreto");
		usuario("beto", "secreto");
		sesionGuardada(ana);
		// Level 4 belongs to the contact's previous group. Switching to Profesional without
		// choosing a level must block the save, so the button stays enabled and the screen stays
		// open.
		final Activity anadir = Robolectric.buildActivity(AnadirContactoActivity.class, contacto("beto", 0, 4, 3)).setup().get();
		((RadioGroup) anadir.findViewById(R.id.grupos)).check(R.id.Profesional);
		anadir.findViewById(R.id.guardar).performClick();
		// el nivel que tenía en su grupo anterior no se manda con el nuevo grupo
		assertTrue(anadir.findViewById(R.id.guardar).isEnabled());
		assertTrue(!anadir.isFinishing());

		((RadioGroup) anadir.findViewById(R.id.grupos2)).check(R.id.nivel1);
		anadir.findViewById(R.id.guardar).performClick();
		esperar(anadir::isFinishing);
		assertEquals(1, servidor.estado.agendas.get(ana.id).size());
		// Once nivel1 of Profesional is chosen, a single contact is saved with level 201.
		assertEquals(201, servidor.estado.agendas.get(ana.id).get(0).idNivel);
	}

	@Test
	public void editarloSeVeEnSuFichaSinPerderLaSalaYBorrarlo() throws Exception {
		Usuario ana = usuario("ana", "secreto");
		usuario("beto", "secreto");
		sesionGuardada(ana);
		final Activity anadir = Robolectric.buildActivity(AnadirContactoActivity.class, contacto("beto", 0, 0, 3)).setup().get();
		anadir.findViewById(R.id.guardar).performClick();
		esperar(anadir::isFinishing);

		final ConsultarContactoActivity ficha = Robolectric.buildActivity(ConsultarContactoActivity.class, contacto("beto", 0, 0, 3)).setup().get();
		// The edit menu item opens EditarContactoActivity, and the test builds it from that same
		// intent so it gets the card's own extras.
		shadowOf(ficha).clickMenuItem(R.id.itemEditar);
		Intent editar = shadowOf(ficha).getNextStartedActivity();
		assertEquals(EditarContactoActivity.class.getName(), editar.getComponent().getClassName());
		final Activity edicion = Robolectric.buildActivity(EditarContactoActivity.class, editar).setup().get();
		((EditText) edicion.findViewById(R.id.nombre)).setText("Roberto");
		((RadioGroup) edicion.findViewById(R.id.grupos)).check(R.id.Profesional);
		((RadioGroup) edicion.findViewById(R.id.grupos2)).check(R.id.nivel1);
		edicion.findViewById(R.id.guardar).performClick();
		esperar(edicion::isFinishing);

		// The card refreshes itself after the edit; the test waits for the new name to show there.
		esperar(() -> "Roberto".equals(((TextView) ficha.findViewById(R.id.nombre)).getText().toString()));
		assertEquals(201, servidor.estado.agendas.get(ana.id).get(0).idNivel);
		assertEquals("Roberto", servidor.estado.agendas.get(ana.id).get(0).nombre);
		assertEquals(3, servidor.estado.agendas.get(ana.id).get(0).idSala);
		// Reads the card's private contacto field by reflection, to check that its in-memory copy
		// also kept room 3 after the edit.
		Field f = ConsultarContactoActivity.class.getDeclaredField("contacto");
		f.setAccessible(true);
		assertEquals(3, ((ContactoAgenda) f.get(ficha)).idSala);

		shadowOf(ficha).clickMenuItem(R.id.itemBorrar);
		// Deleting asks for confirmation. Accepting removes the contact on the server and in the
		// local database, which has to be opened before it can be queried.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		esperar(ficha::isFinishing);
		assertTrue(servidor.estado.agendas.get(ana.id).isEmpty());
		Bbdd bd = new Bbdd(ficha);
		bd.abrir();
		assertTrue(!bd.estaEnAgenda("beto"));
	}

	@Test
	public void elBotonDondeAbreDeLejosLaSalaDelContacto() throws Exception {
		sesionGuardada(usuario("ana", "secreto"));
		// The contact's room is 1, which the server knows as "Cafeteria Central".
		final ConsultarContactoActivity ficha = Robolectric.buildActivity(ConsultarContactoActivity.class, contacto("beto", 0, 0, 1)).setup().get();
		ficha.findViewById(R.id.btnDonde).performClick();
		final Intent[] sala = new Intent[1];
		// The room screen opens asynchronously, so the test polls for it and keeps the intent
		// through a one-element array.
		esperar(() -> (sala[0] = shadowOf(ficha).getNextStartedActivity()) != null);
		assertEquals(InteriorSalaRemotaActivity.class.getName(), sala[0].getComponent().getClassName());
		assertEquals(5, sala[0].getIntExtra("tipoSala", 0));
		// Besides starting the room screen with tipoSala 5, the button leaves the room's data in
		// the complex preferences under "datosSala".
		DatosSala datos = ComplexPreferences.getComplexPreferences(ficha, ApplicationState.estadoPref, 0).getObject("datosSala", DatosSala.class);
		assertEquals("Cafeteria Central", datos.pDatosSala.getNombreSala());
	}

	@Test
	public void lasExpectativasGuardadasLlegan() throws Exception {
		Usuario ana = usuario("ana", "secreto");
		Usuario beto = usuario("beto", "secreto");
		sesionGuardada(ana);
		final Activity anadir = Robolectric.buildActivity(AnadirContactoActivity.class, contacto("beto", 0, 0, 0)).setup().get();
		anadir.findViewById(R.id.guardar).performClick();
		esperar(anadir::isFinishing);
		// el otro sabe que le han añadido
		assertEquals(Enumerados.TipoPush.ANADIDO_AGENDA.valor, servidor.estado.notificaciones.get(0).tipo);
		assertEquals(beto.id, servidor.estado.notificaciones.get(0).idUsuario);

		// Opens the expectations screen as an existing contact (nuevo false) with "1,2", so saving
		// it sends an update rather than a new contact.
		Intent i = new Intent(contexto, ExpectativasActivity.class).putExtra("expectativas", "1,2").putExtra("idGrupo", 0)
				.putExtra("alias", "beto").putExtra("nuevo", false);
		final Activity exp = Robolectric.buildActivity(ExpectativasActivity.class, i).setup().get();
		exp.findViewById(R.id.btnGuardar).performClick();
		esperar(exp::isFinishing);
		String guardadas = servidor.estado.agendas.get(ana.id).get(0).expectativas;
		// The saved string has two comma-separated entries. The second notification carries that
		// same string and ana as sender.
		assertEquals(2, guardadas.split(",").length);
		Estado.Notificacion n = servidor.estado.notificaciones.get(1);
		assertEquals(Enumerados.TipoPush.CAMBIO_EXPECTATIVAS.valor, n.tipo);
		assertEquals(guardadas, n.masDatos);
		assertEquals("ana", n.alias);
	}

	@Test
	public void alIniciarSesionLaSincronizacionDevuelveLaAgendaAUnTelefonoSinCopiaYNoRepiteSiEstaAlDia() throws Exception {
		Usuario ana = usuario("ana", "secreto");
		usuario("beto", "secreto");
		sesionGuardada(ana);
		final Activity anadir = Robolectric.buildActivity(AnadirContactoActivity.class, contacto("beto", 0, 0, 0)).setup().get();
		((RadioGroup) anadir.findViewById(R.id.grupos)).check(R.id.Profesional);
		((RadioGroup) anadir.findViewById(R.id.grupos2)).check(R.id.nivel3);
		anadir.findViewById(R.id.guardar).performClick();
		esperar(anadir::isFinishing);

		// otro teléfono (o el mismo, sin copia): nada en la agenda local ni número de cambio
		Bbdd bd = new Bbdd(anadir);
		bd.abrir();
		// With no local contacts, the last-modification number reads -1, which differs from the
		// server's, so logging in must download the agenda.
		bd.deleteContactos();
		assertEquals(-1, bd.getidUltimaModificacionAgenda());
		iniciarSesion("ana", "secreto");
		List<ContactoAgenda> l = bd.getContactos(anadir, Enumerados.TipoGrupoAgenda.PROFESIONAL.valor);
		assertEquals(1, l.size());
		assertEquals("beto", l.get(0).alias);
		assertEquals(2, l.get(0).idNivel);
		// After the download, the local number equals the user's modificacionAgenda on the server.
		assertEquals(ana.modificacionAgenda, bd.getidUltimaModificacionAgenda());

		// al día: no se descarga (lo borrado aquí sigue borrado)
		bd.deleteContactos();
		// The numbers now match, so this login downloads nothing; the contacts deleted locally
		// stay deleted.
		iniciarSesion("ana", "secreto");
		assertTrue(bd.getContactos(anadir).isEmpty());
	}

	/** Entra desde la pantalla de inicio de sesión y espera a que pase a la pantalla principal. */
	private void iniciarSesion(String alias, String pass) throws Exception {
		final InicioSesionActivity inicio = pantallaDeInicio(alias, pass);
		// getNextStartedActivity removes each intent it returns, so polling drops any earlier
		// screens until BaseAppActivity is started.
		esperar(() -> {
			Intent i = shadowOf(inicio).getNextStartedActivity();
			return i != null && BaseAppActivity.class.getName().equals(i.getComponent().getClassName());
		});
	}

	/** Los extras con que la lista de la agenda abre un contacto (y los perfiles, añadir). */
	private Intent contacto(String alias, int grupo, int nivel, int idSala) {
		// Only the alias, group, level and room vary; every other extra is a fixed placeholder,
		// and the alias is also used as the name.
		return new Intent().putExtra("alias", alias).putExtra("nombre", alias).putExtra("apellidos", "S/D")
				.putExtra("foto", "S/F").putExtra("idGrupo", grupo).putExtra("idNivel", nivel).putExtra("notas", "S/D")
				.putExtra("espectativas", "0").putExtra("idSala", idSala);
	}
}
