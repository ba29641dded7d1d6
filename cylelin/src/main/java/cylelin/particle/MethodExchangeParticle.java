package cylelin.particle;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import cylelin.particle.util.MethodExchangeMapper;
import cylelin.util.IOHelper;

/**
 * <div lang="ja">
 * メソッドの入れ替えを行います。仕様に定義された既定のメソッドを実行対象に実行します。引数リストは対象メソッドと同一のものを渡します。
 * </div>
 * <div lang="en">
 *     Performs a method swap.Executes the default method defined in the specification as the execution target.The argument list is the same as the object method.
 * </div>
 *
 */
public class MethodExchangeParticle extends AlgorithmParticle {

    private Map<String, Map<String, Object>> methodMap = new HashMap<>();

    /**
     * <div lang="ja">
     * 成分の属性を設定します。
     * </div>
     * <div lang="en">
     *     Set the component attribute.
     * </div>
     *
     * @param spec 設定値/Setting value
     */
    @Override
    public void setSpec(Map<String, Object> spec) {
        super.setSpec(spec);
        this.initialize();
    }

    /**
     * <div lang="ja">
     * オブジェクトの初期化を行います。
     * </div>
     * <div lang="en">
     *     Initialize the object.
     * </div>
     */
    private void initialize() {
        // Keyed by method name only, so every overload of a name is swapped.
        this.methodMap = MethodExchangeMapper.getMapping(spec);
    }

    /**
     * <div lang="ja">
     * メソッドの実行に対して制御を行います。実行対象のメソッドを入れ替えます。
     * </div>
     * <div lang="en">
     * Controls method execution. Replace the execution target method.
     * </div>
     *
     * @param proxy - The proxy instance for which the method was invoked
     * @param method - The Method instance corresponding to the interface method invoked on the proxy instance.
     * @param args - An array of objects containing the values of the arguments passed in the method invocation on the proxy instance, or null if interface method takes no arguments. Arguments of primitive types are wrapped in instances of the appropriate primitive wrapper class, such as java.lang.Integer or java.lang.Boolean.
     * @return Object
     * @throws Throwable
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object result = null;
        boolean invoked = false;

        // A match replaces the call completely: later particles and the wrapped object are never
        // reached.
        for (Map.Entry<String, Map<String, Object>> target : this.methodMap.entrySet()) {
            if (!method.getName().equals(target.getKey())) {
                continue;
            }
            invoked = true;

            boolean isStatic = IOHelper.getBooleanOrFalse(target.getValue(), "isStatic");
            // The replacement gets the original arguments unchanged. "object" is used as the
            // receiver unless "isStatic" is set.
            result = IOHelper.<Method>getValueOrDie(target.getValue(), "method", "").invoke(
                (isStatic ? null : target.getValue().get("object")),
                args
            );
            break;
        }

        // Unmapped methods continue down the chain as normal.
        if (!invoked) {
            result = this.next.invoke(proxy, method, args);
        }

        return result;
    }

}
