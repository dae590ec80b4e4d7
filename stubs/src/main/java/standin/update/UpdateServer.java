// Stand-in for the PIMI update service (POST <server>/pimi/v1/updates); it offers the artifacts it is given.
package standin.update;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.module.jaxb.JaxbAnnotationModule;

import de.obvara.pimi.client.InstallationArtifact;
import de.obvara.pimi.client.InstallationSite;
import de.obvara.pimi.model.Artifact;
import de.obvara.pimi.model.UpdateArtifact;
import de.obvara.tools.locator.FileLocator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import standin.StandinServer;

/**
 * A local update service. It is given the available artifacts, laid out as an installation (the
 * artifact descriptors in the ".pimi" folder of a directory); to the installed artifacts a client
 * posts it answers with each available artifact of the same id and a higher version.
 * <code>main(port, directory)</code> runs it until the process ends.
 */
public class UpdateServer extends StandinServer {

	public static UpdateServer start(int port, List<Artifact> available) throws IOException {
		UpdateServer server = new UpdateServer(port, available);
		server.startServer();
		return server;
	}

	/**
	 * The artifacts of the installation laid out in <code>directory</code>.
	 */
	public static List<Artifact> load(File directory) throws IOException {
		InstallationSite site = new InstallationSite();
		site.setRoot(new FileLocator(directory));
		site.reload();
		List<Artifact> result = new ArrayList<>();
		for (InstallationArtifact artifact : site.getArtifacts()) {
			result.add(artifact.getArtifact());
		}
		return result;
	}

	public static void main(String[] args) throws Exception {
		List<Artifact> available = load(new File(args[1]));
		UpdateServer server = start(Integer.parseInt(args[0]), available);
		System.out.println("update server " + server.getBaseUrl() + " offers " + available);
		Thread.currentThread().join();
	}

	private final ObjectMapper mapper = new ObjectMapper().registerModule(new JaxbAnnotationModule());

	protected UpdateServer(int port, List<Artifact> available) throws IOException {
		super(port);
		handle("/pimi/v1/updates", exchange -> {
			List<Artifact> installed = mapper.readValue(readBody(exchange), new TypeReference<List<Artifact>>() {
			});
			List<UpdateArtifact> updates = new ArrayList<>();
			for (Artifact artifact : installed) {
				for (Artifact offer : available) {
					if (offer.getId().equals(artifact.getId()) && offer.getVersion().compareTo(artifact.getVersion()) > 0) {
						updates.add(new UpdateArtifact(offer));
					}
				}
			}
			send(exchange, 200, "application/json", mapper.writeValueAsBytes(updates));
		});
	}

}
