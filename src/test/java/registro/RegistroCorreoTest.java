/*
 * Tests the email registration form of RegistroActivity against the test server. rellenar fills
 * email, password and alias and picks a birth date through the date picker fragment. registrar
 * presses the register button and waits for a given toast, and registrarYConfirmar first accepts
 * the confirmation dialog. The tests cover a signup that moves on to the profile screen, checks in
 * the form that block sending, an alias or email the server already has, and the EditTextHint
 * field when it is drawn.
 */
package registro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import activities.inicial.PerfilActivoActivity;
import activities.inicial.RegistroActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import evneLio.com.es.R;
import pruebas.PruebaConServidor;
import servidor.Estado;
import util.HashUtil;
import zenreLin.EditTextHint;

/** Registro por correo desde el formulario de RegistroActivity. */
public class RegistroCorreoTest extends PruebaConServidor {

	@Test
	public void unUsuarioNuevoSeRegistraYPasaACompletarSuPerfil() throws Exception {
		final RegistroActivity act = Robolectric.buildActivity(RegistroActivity.class).setup().get();
		// rellenar always picks month index 2 and day 15, which is why the birth date is later
		// expected to be March 15, 1990.
		rellenar(act, "nuria@ejemplo.es", "secreto", "nuria", 1990);
		((CheckBox) act.findViewById(R.id.checkBox1)).setChecked(true);
		act.findViewById(R.id.registroUsu).performClick();
		// A confirmation dialog comes before anything is sent, and its positive button starts the
		// request.
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final Intent[] siguiente = new Intent[1];
		esperar(() -> (siguiente[0] = shadowOf(act).getNextStartedActivity()) != null);

		assertEquals(PerfilActivoActivity.class.getName(), siguiente[0].getComponent().getClassName());
		assertEquals("nuria", siguiente[0].getStringExtra("nombre"));
		Estado.Usuario u = servidor.estado.porAlias("nuria");
		assertEquals("nuria@ejemplo.es", u.correo);
		// The server keeps the password as HashUtil.GetHash of the plain text, so the expected
		// value is hashed the same way.
		assertEquals(HashUtil.GetHash("secreto"), u.pass);
		// A new email account starts out not activated.
		assertFalse(u.activado);
		assertEquals(new GregorianCalendar(1990, Calendar.MARCH, 15).getTime(), u.fechaNacimiento);
		assertTrue(act.isFinishing());
	}

	@Test
	public void elFormularioNoEnviaNadaSinLasCondicionesNiConDatosQueNoValen() throws Exception {
		// The account count is taken first, to show at the end that none of the rejected attempts
		// added one.
		int cuentas = servidor.estado.usuarios.size();
		RegistroActivity act = Robolectric.buildActivity(RegistroActivity.class).setup().get();
		rellenar(act, "nuria@ejemplo.es", "secreto", "nuria", 1990);
		act.findViewById(R.id.registroUsu).performClick();
		// With the conditions box unticked, the click only shows this toast.
		assertEquals(act.getString(R.string.aceptarCondiciones), ShadowToast.getTextOfLatestToast());
		((CheckBox) act.findViewById(R.id.checkBox1)).setChecked(true);

		((TextView) act.findViewById(R.id.contrasena)).setText("");
		registrar(act, R.string.errorRellenarCampos);
		((TextView) act.findViewById(R.id.contrasena)).setText("secreto");
		((TextView) act.findViewById(R.id.alias)).setText("nuriasanzruiz");
		// The long alias is refused with errorNombreUsu before any request.
		registrar(act, R.string.errorNombreUsu);
		((TextView) act.findViewById(R.id.alias)).setText("nuria");
		((TextView) act.findViewById(R.id.email)).setText("nuria@ejemplo");
		// An address with no top-level part after the domain is refused as a bad format.
		registrar(act, R.string.formatoMail);

		// quien no tiene 13 años no puede poner su fecha, y sin fecha no hay alta
		act = Robolectric.buildActivity(RegistroActivity.class).setup().get();
		// A year 12 before the current one makes the picker refuse the date with demasiadoJoven
		// and leave the field empty, so the later attempt gets the missing-fields error.
		rellenar(act, "nuria@ejemplo.es", "secreto", "nuria", Calendar.getInstance().get(Calendar.YEAR) - 12);
		assertEquals(act.getString(R.string.demasiadoJoven), ShadowToast.getTextOfLatestToast());
		assertEquals("", ((TextView) act.findViewById(R.id.fechaNacimiento)).getText().toString());
		((CheckBox) act.findViewById(R.id.checkBox1)).setChecked(true);
		registrar(act, R.string.errorRellenarCampos);

		assertEquals(cuentas, servidor.estado.usuarios.size());
		// No dialog at all means no attempt reached the confirmation step.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void noDaDeAltaUnAliasNiUnCorreoQueYaTienenCuenta() throws Exception {
		// An account with this alias already exists, so the first attempt is refused for its alias
		// and the second, with a new alias but the taken address, for its email.
		usuario("nuria", "otra");
		int cuentas = servidor.estado.usuarios.size();
		RegistroActivity act = Robolectric.buildActivity(RegistroActivity.class).setup().get();
		rellenar(act, "nuria.sanz@ejemplo.es", "secreto", "nuria", 1990);
		((CheckBox) act.findViewById(R.id.checkBox1)).setChecked(true);
		registrarYConfirmar(act, R.string.usuarioRegistrado);
		((TextView) act.findViewById(R.id.alias)).setText("nuriasanz");
		((TextView) act.findViewById(R.id.email)).setText("nuria@ejemplo.es");
		registrarYConfirmar(act, R.string.usuarioRegistradoMail);

		assertEquals(cuentas, servidor.estado.usuarios.size());
		// A refused signup starts nothing and keeps the form open.
		assertNull(shadowOf(act).getNextStartedActivity());
		assertFalse(act.isFinishing());
	}

	/** Pulsa registrarse y espera el aviso. */
	private static void registrar(RegistroActivity act, int aviso) throws Exception {
		// Resetting first means a toast left over from an earlier step cannot satisfy the wait.
		ShadowToast.reset();
		act.findViewById(R.id.registroUsu).performClick();
		final String texto = act.getString(aviso);
		// The toast may only come after a server round trip, so the text is polled.
		esperar(() -> texto.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Pulsa registrarse, confirma el correo en el diálogo y espera el aviso. */
	private static void registrarYConfirmar(RegistroActivity act, int aviso) throws Exception {
		// Both shadows are reset so the waits see only this attempt's dialog and toast.
		ShadowAlertDialog.reset();
		ShadowToast.reset();
		act.findViewById(R.id.registroUsu).performClick();
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final String texto = act.getString(aviso);
		esperar(() -> texto.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void elCampoConSuPistaNoMueveElCursorAlDibujarseYCambiaLosApostrofos() {
		// Drawing the field must leave the text and cursor alone, except that a straight
		// apostrophe becomes a backtick.
		EditTextHint campo = new EditTextHint(contexto);
		campo.setLayoutParams(new ViewGroup.LayoutParams(200, 40));
		campo.setHint("Alias");
		campo.setText("hola");
		campo.setSelection(2);
		Canvas lienzo = new Canvas(Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888));
		// Drawing onto a real canvas is what makes the field paint its hint.
		campo.draw(lienzo);
		assertEquals("hola", campo.getText().toString());
		assertEquals(2, campo.getSelectionStart());

		campo.setText("l'agua");
		campo.setSelection(6);
		campo.draw(lienzo);
		// The backtick takes the apostrophe's single place, so the cursor at 6 still sits at the
		// end of the six-character text.
		assertEquals("l`agua", campo.getText().toString());
		assertEquals(6, campo.getSelectionStart());
	}

	static void rellenar(RegistroActivity act, String correo, String pass, String alias, int anoNacimiento) {
		((TextView) act.findViewById(R.id.email)).setText(correo);
		((TextView) act.findViewById(R.id.contrasena)).setText(pass);
		((TextView) act.findViewById(R.id.alias)).setText(alias);
		// Tapping the date field opens the picker fragment; idling the main looper commits the
		// fragment transaction so findFragmentByTag finds it.
		act.findViewById(R.id.fechaNacimiento).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		DatePickerDialog d = (DatePickerDialog) act.getSupportFragmentManager().findFragmentByTag("datepicker");
		// The month is zero-based as in Calendar, so 2 means March.
		d.onDayOfMonthSelected(anoNacimiento, 2, 15);
		d.getView().findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
		// Idling again applies the done click's effects, such as the toast and the field text,
		// before the caller asserts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
