package cylelin.particle;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cylelin.particle.util.MethodExchangeMapper;
import cylelin.util.IOHelper;

/**
 * <div lang="ja">
 * メソッドチェインを行います。指定されたメソッドの戻り値を、実行メソッドの引数として渡します。
 * </div>
 * <div lang="en">
 * Perform method chains. The return value of the specified method is passed as the actual method argument.
 * </div>
 *
 */
public class MethodChainParticle extends AlgorithmParticle {

    private Map<String, Map<String, Object>> methodMap = new HashMap<>();

    /**
     * Parsed from "type:value" strings, e.g. "Integer : 1234" becomes ["Integer", "1234"] and
     * "ret" becomes ["ret"].
     */
    private List<String[]> interceptArgsDef = new ArrayList<>();
    private List<String[]> nextArgsDef = new ArrayList<>();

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

        // Both "intercept" and "next" are required, even if empty.
        List<?> specArgs = IOHelper.<List>getValueOrDie(this.spec, "intercept", "");
        for (int i = 0; i < specArgs.size(); i++) {
            // Only the text between the first and second colon is used later, so "String : a:b"
            // yields "a".
            String[] elems = ((String)specArgs.get(i)).split(":");
            for (int j = 0; j < elems.length; j++) {
                elems[j] = elems[j].trim();
            }
            this.interceptArgsDef.add(elems);
        }

        specArgs = IOHelper.<List>getValueOrDie(this.spec, "next", "");
        for (int i = 0; i < specArgs.size(); i++) {
            String[] elems = ((String)specArgs.get(i)).split(":");
            for (int j = 0; j < elems.length; j++) {
                elems[j] = elems[j].trim();
            }
            this.nextArgsDef.add(elems);
        }
    }

    /**
     * <div lang="ja">
     * 仕様に沿い実行引数を変換します。
     * </div>
     * <div lang="en">
     *     The execution argument is changed according to the specification.
     * </div>
     *
     * @param src 変換元になる引数リスト。
     * <div lang="ja">最初に実行メソッドからチェインするメソッドに渡す引数群を、又作成された後の具象メソッドの実行引数を次に渡す引数群を一時的に表します。</div>
     * @param ret 変換元になる戻り値。null を指定しても問題ありません（チェイン先メソッドの引数にそもそも"ret"を使用していないとき）
     *  <div lang="ja">
     *     チェインされたメソッドが実行された後の戻り値を参照します。
     *  </div>
     * @param def 変換後の引数を生成する仕様。
     *  <div lang="ja">
     *     仕様は次のようにコンマ区切りリストで定義されています。<br />
     *   <pre>
     *   定数は 「型名: 値」 の形で定義されています。<br />
     *   ["Integer : 1234", "Double : 0.01", "String : taro", ...]<br />
     *   <br />
     *   変数は 「指定(arg|ret) : 対象の場所」 の形で定義されています。<br />
     *   ["arg:3", ...] // 3は引数インデクス 0からの配列（Java） to 3番目の引数をそのまま指定<br />
     *   ["ret", ...] // チェインメソッドからの戻り値（の改変されたもの）をそのまま指定<br />
     *   同一のsrcに対し異なる位置に同じ引数を指定可能です。
     *   </pre>
     *  </div>
     * @return Object[]
     */
    private Object[] convert(Object[] src, Object ret, List<String[]> def) {
        // The output length follows the definition list, not the source arguments.
        Object[] result = new Object[def.size()];

        for (int i = 0; i < def.size(); i++) {
            if (def.get(i)[0].equals("arg")) {
                // The index is zero-based: "arg:3" takes the fourth argument. An index outside src
                // throws.
                result[i] = src[new Integer(def.get(i)[1])];
            } else if (def.get(i)[0].equals("ret")) {
                // The same reference is passed on, so changes made downstream are visible to
                // whoever holds ret.
                result[i] = ret; // no deep-copy
            } else if (def.get(i)[0].equals("Boolean")) {
                // Any text other than "true", ignoring case, gives false.
                result[i] = new Boolean(def.get(i)[1]);
            } else if (def.get(i)[0].equals("Integer")) {
                result[i] = new Integer(def.get(i)[1]);
            } else if (def.get(i)[0].equals("Double")) {
                result[i] = new Double(def.get(i)[1]);
            } else if (def.get(i)[0].equals("String")) {
                result[i] = new String(def.get(i)[1]);
            } else if (def.get(i)[0].equals("null")) {
                result[i] = null;
            } else {
                result[i] = null;
            }
        }

        return result;
    }


    /**
     * <div lang="ja">
     * メソッドの実行に対して制御を行います。
     * 対象メソッドに対応付けられたメソッドに「intercept」で定義した引数リストを渡し、その戻り値を「next」の定義に沿って次発に委ねます。
     * </div>
     * <div lang="en">
     *     Passes the arguments list defined in "intercept" to the method mapped to the target method, and leaves its result to the next point as defined in "next".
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
        Object result = null;

        for (Map.Entry<String, Map<String, Object>> target : this.methodMap.entrySet()) {
            if (!method.getName().equals(target.getKey())) {
                continue;
            }

            boolean isStatic = IOHelper.getBooleanOrFalse(target.getValue(), "isStatic");
            // Intercept arguments are built with ret set to null, so "ret" entries in "intercept"
            // are always null.
            Object interceptResult = IOHelper.<Method>getValueOrDie(target.getValue(), "method", "")
                .invoke(
                    isStatic ? null : target.getValue().get("object"),
                    this.convert(args, null, this.interceptArgsDef)
                );

            // The next arguments mix the original arguments with the intercept result. They must
            // fit the intercepted method, since the core particle calls it with them.
            Object[] newargs = this.convert(args, interceptResult, this.nextArgsDef);

            result = this.next.invoke(proxy, method, newargs);

            return result;
        }

        result = this.next.invoke(proxy, method, args);

        return result;
    }

}
