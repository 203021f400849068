package cn.fenlavo.qfhx;

/** Receives the answer of a permission request (RxPermissions' subscribe). */
public interface PermissionConsumer<T> {
    void accept(T t) throws Exception;
}
