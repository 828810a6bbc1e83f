/*
 * Callbacks through which social-network fragments hand a Twitter user, an image, a LinkedIn
 * Person or an exit back to their host, each with a fragment reference.
 */
package activities.inicial;

import android.support.v4.app.Fragment;

import com.google.code.linkedinapi.schema.Person;

import fragments.redes.LinkedinFragment;

import twitter4j.User;

public interface PerfilActivoInterface {

	void setUsuarioTw(User u, String imagen, Fragment fRedes);
	public void salir(Fragment fRedes);
	public void setImagen(String imagen, Fragment fRedes);

	void setUsuarioLinkedin(Person persona, LinkedinFragment linkedinFrag);

}
