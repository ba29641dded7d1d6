package cylelin.particle;

import java.lang.reflect.Method;

/**
 * <div lang="ja">
 * メソッドの実行状況を標準エラーに出力します。
 * このクラスでは例外の内容は抑制されます。
 * </div>
 * <div lang="en">
 *     Outputs the execution status of the method to the standard error.
 *     In this class, the contents of the exception are suppressed.
 * </div>
 */
public class StandardErrorLogParticle extends AlgorithmParticle {

    /**
     * <div lang="ja">
     * 具象メソッドの実行に際して制御を行います。
     * このメソッドは呼出の前後でログを出力します。
     * </div>
     * <div lang="en">
     *     Controls the execution of the concrete method.
     *  This method outputs a log before and after the call.
     * </div>
     *
     * @param proxy
     * @param method
     * @param args
     * @return Object
     * @throws Throwable
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Stays false if spec, the "stackTrace" key or its value is null. Any text other than
        // "true", in any case, also gives false.
        boolean isPrintStackTrace = false;
        try {
            isPrintStackTrace = Boolean.valueOf(this.spec.get("stackTrace").toString()).booleanValue();
        } catch (Exception e) {
            // ignore
        }

        Object result = null;

        // Flushing stdout first keeps earlier output ahead of this line on a shared console.
        System.out.flush();
        System.err.printf("[DEBUG] BEGIN -- %s::%s\n", this.seed.getClass().getName(), method.getName());
        System.err.flush();

        try {
            result = this.next.invoke(proxy, method, args);
        } catch (Throwable e) {
            System.out.flush();
            System.err.printf("[ERROR] %s -- %s::%s\n", e.getMessage(), this.seed.getClass().getName(), method.getName());
            if (isPrintStackTrace) {
                e.printStackTrace();
            }
            System.err.flush();
        }

        System.out.flush();
        System.err.printf("[DEBUG] END -- %s::%s\n", this.seed.getClass().getName(), method.getName());
        System.err.flush();

        return result;
    }

}
