/*
 * Tests the invitation and social-account screens inside BaseAppActivity. Before each test the
 * Contactos provider's lists are cleared and it is registered under the contacts authority. Each
 * test stores a session, opens the activity, shows a fragment and then checks started intents,
 * toasts, dialogs or the local database. Users created with usuario but never signed in, such as
 * bea, exist only on the server, where the app can find them.
 */
package social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import activities.menuLateral.BaseAppActivity;
import aldeZo.Usuarios;
import activities.perfiles.PerfilPublicoPubActivity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;
import elbeTia.CuentaSocial;
import elbeTia.Enumerados;
import evneLio.com.es.R;
import fragments.redes.InvitarMailFragment;
import fragments.redes.InvitarSMSFragment;
import fragments.redes.RedesSocialesFragment;
import pruebas.PruebaConServidor;
import servidor.Estado;

/** Invitaciones por SMS y por correo a los contactos del teléfono, y las cuentas de redes sociales. */
public class SocialTest extends PruebaConServidor {

	private BaseAppActivity a;

	@Before
	public void contactos() {
		Contactos.telefonos.clear();
		Contactos.correos.clear();
		// Registration follows the clearing, so every test starts with no contacts until it adds
		// its own.
		Robolectric.setupContentProvider(Contactos.class, ContactsContract.AUTHORITY);
	}

	private void entrar(Estado.Usuario u, android.support.v4.app.Fragment pantalla) throws Exception {
		sesionGuardada(u);
		a = Robolectric.buildActivity(BaseAppActivity.class).setup().get();
		a.switchContent(pantalla);
		esperar(() -> true);
	}

	@Test
	public void invitarPorSmsMandaElTextoConElEnlace() throws Exception {
		// The number is used as-is in the smsto: URI, spaces included.
		Contactos.telefonos.add(new String[] { "Luis", "612 34 56" });
		entrar(usuario("ana", "secreto"), new InvitarSMSFragment());
		final ListView lista = (ListView) a.findViewById(R.id.lista);
		assertEquals(1, lista.getAdapter().getCount());
		lista.performItemClick(null, 0, 0);
		final Intent[] sms = new Intent[1];
		esperar(() -> (sms[0] = shadowOf(a).getNextStartedActivity()) != null && Intent.ACTION_SENDTO.equals(sms[0].getAction()));
		assertEquals("smsto:612 34 56", sms[0].getDataString());
		String texto = sms[0].getStringExtra("sms_body");
		// The body must begin with invitacionSMS formatted with the name and an empty second
		// argument. It must also be longer than that, so the app puts something in the second
		// place.
		assertTrue(texto, texto.startsWith(a.getString(R.string.invitacionSMS, "Luis", "")));
		assertTrue(texto, texto.length() > a.getString(R.string.invitacionSMS, "Luis", "").length());
	}

	@Test
	public void invitarPorCorreoDiceQuienYaUsaLaAppYLlevaASuPerfil() throws Exception {
		usuario("bea", "secreto");
		Contactos.correos.add(new String[] { "Bea", "bea@ejemplo.es" });
		Contactos.correos.add(new String[] { "Luis", "luis@otro.es" });
		InvitarMailFragment f = new InvitarMailFragment();
		entrar(usuario("ana", "secreto"), f);
		ListView lista = (ListView) a.findViewById(R.id.lista);
		// Selects both contacts: row 0 (Bea) and row 1 (Luis).
		lista.performItemClick(null, 0, 0);
		lista.performItemClick(null, 1, 1);
		// Invokes the invite menu action directly, through an ActionMenuItem built with
		// R.id.itemInvitar.
		f.onOptionsItemSelected(new ActionMenuItem(a, 0, R.id.itemInvitar, 0, 0, "invitar"));
		esperar(() -> a.getString(R.string.usuariosInvitadosOk2, 1).equals(ShadowToast.getTextOfLatestToast()));
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog ya = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("bea@ejemplo.es", ya.getListView().getAdapter().getItem(0).toString());
		// Tapping that entry must open her public profile with alias "bea".
		shadowOf(ya).clickOnItem(0);
		final Intent[] perfil = new Intent[1];
		esperar(() -> (perfil[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(PerfilPublicoPubActivity.class.getName(), perfil[0].getComponent().getClassName());
		assertEquals("bea", perfil[0].getStringExtra("alias"));
	}

	@Test
	public void redesSocialesDesvinculaTwitterYFacebookLlevaASuSdk() throws Exception {
		sesionGuardada(usuario("ana", "secreto"));
		a = Robolectric.buildActivity(BaseAppActivity.class).setup().get();
		// The account is stored after the activity is built but before the fragment is shown, so
		// the label shows its name.
		a.bd.addCuenta("ana_tw", "token", "secreto", CuentaSocial.TWITTER, 1, "99");
		a.switchContent(new RedesSocialesFragment());
		esperar(() -> a.findViewById(R.id.twitter) != null && "ana_tw".equals(((TextView) a.findViewById(R.id.twitter)).getText().toString()));
		final TextView tw = (TextView) a.findViewById(R.id.twitter);
		// A long click asks for confirmation. The positive button unlinks the account, which
		// resets the label and empties the Twitter accounts in the database.
		tw.performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		esperar(() -> a.getString(R.string.anadirCuentaTw).equals(tw.getText().toString()));
		assertEquals(0, a.bd.getCuentas(CuentaSocial.TWITTER).size());

		((TextView) a.findViewById(R.id.facebook)).performClick();
		esperar(() -> true);
		// Tapping Facebook only records a start of the SDK's LoginActivity; it is never run.
		Intent fb = shadowOf(a).getNextStartedActivity();
		assertEquals("com.facebook.LoginActivity", fb.getComponent().getClassName());
	}

	@Test
	public void vincularOtraCuentaDeFacebookAvisaDelFallo() throws Exception {
		Estado.Usuario ana = usuario("ana", "secreto");
		// Ana is already registered through Facebook with id "1". Linking id "2" must show the
		// falloInternet toast and leave her id as "1".
		ana.tipoOtraApp = Enumerados.TipoRegistro.FACEBOOK.valor;
		ana.idOtraApp = "1";
		sesionGuardada(ana);
		a = Robolectric.buildActivity(BaseAppActivity.class).setup().get();

		Usuarios.getUsuarios().vincularFacebook(a, Enumerados.TipoRegistro.FACEBOOK.valor, "2", "token");
		esperar(() -> true);
		assertEquals(a.getString(R.string.falloInternet), ShadowToast.getTextOfLatestToast());
		assertEquals("1", ana.idOtraApp);
	}
}
