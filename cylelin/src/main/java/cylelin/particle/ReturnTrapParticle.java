package cylelin.particle;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import cylelin.particle.util.MethodExchangeMapper;
import cylelin.util.IOHelper;

/**
 * <div lang="ja">
 * 戻り値に対してトラップ処理を行います。トラップ処理はメソッドの戻り値を引数に取る静的メソッドです。
 * </div>
 * <div lang="en">
 *     Performs a trap process for the return value.The trap process is a static method where the method's return value is an argument.
 * </div>
 *
 */
public class ReturnTrapParticle extends AlgorithmParticle {

    private Map<String, Map<String, Object>> methodMap = new HashMap<>();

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
        this.methodMap = MethodExchangeMapper.getMapping(this.spec);
    }


    /**
     * <div lang="ja">
     * メソッドの実行に対して制御を行います。
     * メソッドの結果に対してトラップ処理を実行し、次発分子を委ねます。
     * </div>
     * <div lang="en">
     * Controls method execution.
     *  Executes a trap process for the results of the method and leaves the next particle.
     * </div>
     *
     * @param proxy
     * @param method
     * @param args
     * @return Object
     * @throws Throwable
     */
    @Override
    public Object invoke(Object proxy, final Method method, Object[] args) throws Throwable {
        // The rest of the chain runs first, so the trap sees the real return value. It is null for
        // void methods.
        Object result = this.next.invoke(proxy, method, args);

        // Only the first entry whose name matches the method is applied.
        for (Map.Entry<String, Map<String, Object>> target : this.methodMap.entrySet()) {
            if (!method.getName().equals(target.getKey())) {
                continue;
            }

            boolean isStatic = IOHelper.getBooleanOrFalse(target.getValue(), "isStatic");
            // The result is passed as a single argument, even when it is null or an array, because
            // its static type is Object.
            result = IOHelper.<Method>getValueOrDie(target.getValue(), "method", "").invoke(
                (isStatic ? null : target.getValue().get("object")),
                result
            );
            break;
        }

        return result;
    }

}
