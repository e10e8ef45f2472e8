/*
 * Assembles the application's remote repositories into one CompositeRepository.
 * createRemoteRepository reads repository locations from configuration keys and from the
 * application descriptor, turns each into a RemoteRepository with a layout and a title, and adds
 * it to the composite. installRepositories handles one configuration key and takes layout and
 * title from the query parameters of each location. An IOException while resolving any location
 * ends the whole build with an ApplicationInternalError.
 */
package org.torrirex.impl;

import java.io.IOException;
import java.util.Collection;

import org.torrirex.configuration.Configuration;
import org.torrirex.dependency.Dependency;
import org.torrirex.exception.ApplicationInternalError;
import org.torrirex.repository.RepositoryLayout;
import org.torrirex.repository.impl.CompositeRepository;
import org.torrirex.repository.impl.RemoteRepository;
import org.torrirex.resource.Resource;

/**
 * The application repository implementation
 * 
 */
public class ApplicationRepositoryImpl extends AbstractApplicationRepository {

    /**
     * Query parameter on a configured repository location that names its layout; when it is
     * absent, installRepositories uses "maven2".
     */
    private static final String LAYOUT_PARAM = "layout";

    /**
     * Query parameter giving the repository title; when it is absent, the title is set to null.
     */
    private static final String TITLE_PARAM = "title";

    public ApplicationRepositoryImpl(AbstractApplication application) {
        super(application);
    }

    @Override
    protected CompositeRepository createRemoteRepository() {
        CompositeRepository compositeRepository = new CompositeRepository();

        Configuration configuration = application.getConfiguration();
        // The replace list takes the place of both the insert list and the descriptor's
        // repositories, while the add list below is still applied in either branch.
        if (configuration.containsName("aurora.repositories.replace")) {
            LOGGER.info("Default repositories are overridden.");
            installRepositories(compositeRepository, "aurora.repositories.replace");
        } else {
            // Insert-list repositories are added before the descriptor's own, so the composite
            // receives them first.
            installRepositories(compositeRepository, "aurora.repositories.insert");

            // install aplication defined repositories
            Collection<ApplicationDescriptor.Repository> repositories = application.getApplicationDescriptor().getRepositories();
            for (ApplicationDescriptor.Repository applicationDescriptorRepository : repositories) {
                try {
                    Resource resource = application.getResourceService().resolve(
                            applicationDescriptorRepository.getLocation());
                    // Descriptor entries carry layout and title as separate fields, while
                    // configured locations encode them as query parameters.
                    RepositoryLayout repositoryLayout = RepositoryLayout.newRepositoryLayout(applicationDescriptorRepository.getLayout());
                    RemoteRepository repository = new RemoteRepository(repositoryLayout, resource);
                    repository.setTitle(applicationDescriptorRepository.getTitle());
                    LOGGER.info("Add repository '%s', type '%s'", repository.getDescription(), repositoryLayout.getType());

                    compositeRepository.addRepository(repository);
                } catch (IOException e) {
                    throw new ApplicationInternalError("Cannot create remote repository", e);
                }
            }
        }

        // Runs after either branch, so configured additions are always the last repositories added
        // to the composite.
        installRepositories(compositeRepository, "aurora.repositories.add");

        // Reached when no key consulted and no descriptor entry yielded a repository; an empty
        // composite is rejected instead of being returned.
        if (compositeRepository.isEmpty()) {
            throw new ApplicationInternalError("At least 1 valid repository must be supplied.");
        }

        return compositeRepository;
    }

    private void installRepositories(CompositeRepository compositeRepository, String parameter) {
        Configuration configuration = application.getConfiguration();
        String[] externalRepositories = configuration.getStrings(parameter);
        for (String externalRepository : externalRepositories) {
            try {
                Resource resource = application.getResourceService().resolve(externalRepository);
                // A location with no query string gets layout "maven2" and a null title.
                String layout = resource.getQueryParameters().getString(LAYOUT_PARAM, "maven2");
                String title = resource.getQueryParameters().getString(TITLE_PARAM, null);
                RepositoryLayout repositoryLayout = RepositoryLayout.newRepositoryLayout(layout);
                RemoteRepository repository = new RemoteRepository(repositoryLayout, resource);
                repository.setTitle(title);
                LOGGER.info("Add repository '%s', type '%s'", repository.getDescription(), repositoryLayout.getType());
                compositeRepository.addRepository(repository);
            } catch (IOException e) {
                // One unresolvable entry ends the whole build, and the partly filled composite is
                // discarded because the exception leaves createRemoteRepository.
                throw new ApplicationInternalError("Cannot create remote repository", e);
            }
        }
    }

    @Override
    public void delete(Dependency dependency) throws IOException {
    }
}
