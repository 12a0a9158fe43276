/*
 * Single initialization hook for server components, annotated Transactional.
 */
package resto.config;

import resto.db.Transactional;

public interface ServerComponent {
    @Transactional
    void initialize();
}
