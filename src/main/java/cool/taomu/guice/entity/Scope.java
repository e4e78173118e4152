/*
 * Scope choices for a binding; None is the default in both Binder and BinderEntity.
 */
package cool.taomu.guice.entity;

public enum Scope {
    None,
    NO_SCOPE,
    SINGLETON
}
