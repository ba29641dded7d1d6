package cylelin.particle;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import cylelin.particle.util.MethodExchangeMapper;
import cylelin.util.IOHelper;

/**
 * <div lang="ja">
 * メソッドの引数リストに対してトラップ処理を行います。トラップ処理は加工した引数リストを実行メソッドに渡す静的メソッドです。
 * </div>
 * <div lang="en">
 *     Performs an argument list trap process for the method.The trap process passes the processed argument list to the execution method.
 * </div>
 *
 */
public class ArgumentsTrapParticle extends AlgorithmParticle {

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
        // Keyed by method name, so all overloads of a name share one trap.
        this.methodMap = MethodExchangeMapper.getMapping(spec);
    }


    /**
     * <div lang="ja">
     * メソッドの実行に対して制御を行います。
     * メソッド呼出の引数リストに対してトラップ処理を実行し、結果、次発分子に委ねます。
     * </div>
     * <div lang="en">
     * Controls method execution.
     *  Executes the trap process for the argument list of the method call, and results in the next particle.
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
        Object result = null;
        boolean invoked = false;

        // The first entry whose name matches decides. Later entries are not used.
        for (Map.Entry<String, Map<String, Object>> target : this.methodMap.entrySet()) {
            if (!method.getName().equals(target.getKey())) {
                continue;
            }
            invoked = true;

            boolean isStatic = IOHelper.getBooleanOrFalse(target.getValue(), "isStatic");
            // The trap receives the original arguments spread as its own parameters and must
            // return an Object[], which becomes the new argument list.
            Object[] trapedArgs = IOHelper.castOrDie(
                IOHelper.<Method>getValueOrDie(target.getValue(), "method", "").invoke(
                    (isStatic ? null : target.getValue().get("object")),
                    args
                ),
                ""
            );
            result = this.next.invoke(proxy, method, trapedArgs);
            break;
        }

        // Methods without a mapping pass through with their arguments unchanged.
        if (!invoked) {
            result = this.next.invoke(proxy, method, args);
        }

        return result;
    }

}
