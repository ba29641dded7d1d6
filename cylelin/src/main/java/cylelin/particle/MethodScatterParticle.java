package cylelin.particle;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import cylelin.particle.util.MethodExchangeMapper;
import cylelin.util.IOHelper;

/**
 * <div lang="ja">
 * メソッドの散在を行います。正規表現で一致した実行対象に仕様に定義されたメソッドを実行します。引数リストは対象メソッドと同一のものを渡します。
 * </div>
 * <div lang="en">
 *      Performs a scatter of the methods.The method defined in the specification is executed for the execution target that matches the normal expression.The argument list is the same as the target method.
 * </div>
 *
 */
public class MethodScatterParticle extends AlgorithmParticle {

    private Map<String, Map<String, Object>> methodMap = new HashMap<>();
    private String srcMethodName;
    private Integer keyArgumentIndex;
    private Boolean shiftArgument;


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
        this.methodMap = MethodExchangeMapper.getMapping(spec);
        this.srcMethodName = IOHelper.getStringOrDie(this.spec, "src", "");
        // "key" must be present and numeric, or parsing throws when the spec is set.
        this.keyArgumentIndex = Integer.parseInt(IOHelper.getStringOrDie(this.spec, "key", ""));
        if (null == this.keyArgumentIndex) {
            this.keyArgumentIndex = 0;
        }
        // With "shift", the key argument is removed before the target method is called.
        this.shiftArgument = IOHelper.getBooleanOrFalse(this.spec, "shift");
    }


    /**
     * <div lang="ja">
     * メソッドの実行に対して制御を行います。パス（文字列）に対して、正規表現で一致した実行対象を別のものと入れ替えます。
     * </div>
     * <div lang="en">
     *     Controls method execution. Replace the matched execution object with another one for the path (string).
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
        // Only calls to the "src" method whose key index lies inside the argument list are
        // scattered.
        if (method.getName().equals(this.srcMethodName)
            && 0 <= this.keyArgumentIndex
            && this.keyArgumentIndex < args.length
        ) {
            // A null key is matched as the empty string.
            String key = null == args[this.keyArgumentIndex] ? "" : args[this.keyArgumentIndex].toString();

            for (Map.Entry<String, Map<String, Object>> target : this.methodMap.entrySet()) {
                // Keys are regular expressions that must match the whole key. With several
                // matches, the map's iteration order decides which one wins.
                if (!key.matches(target.getKey())) {
                    continue;
                }
                invoked = true;

                boolean isStatic = IOHelper.getBooleanOrFalse(target.getValue(), "isStatic");
                Method scattedMethod = IOHelper.<Method>getValueOrDie(target.getValue(), "method", "");
                Object scattedMethodObject = isStatic ? null : target.getValue().get("object");

                if (this.shiftArgument) {
                    // drop the key argument from the argument list
                    Object[] args2 = new Object[args.length - 1];
                    for (int i = 0; i < args2.length; i++) {
                        // Example: args [a, k, b] with key 1 gives [a, b]. At i=1, index 2 is
                        // read.
                        args2[i] = args[i + (this.keyArgumentIndex <= i ? 1 : 0)];
                    }
                    result = scattedMethod.invoke(scattedMethodObject, args2);
                } else {
                    result = scattedMethod.invoke(scattedMethodObject, args);
                }

                break;
            }
        }

        // Non-matching calls continue down the chain with their original arguments.
        if (!invoked) {
            result = this.next.invoke(proxy, method, args);
        }

        return result;
    }

}
