package cylelin.particle;

import java.lang.reflect.Method;
import java.util.Map;

import cylelin.particle.util.SimpleTypeMapper;
import cylelin.particle.util.TypeMapper;
import cylelin.util.IOHelper;

/**
 * <div lang="ja">
 * 戻り値の型に対して型のマッピングを行います。
 * </div>
 * <div lang="en">
 *     Performs type mapping for the type of the return value.
 * </div>
 *
 */
public class ReturnTypeMappingParticle extends AlgorithmParticle {

    /**
     * The mapper applied to every result. After setSpec it is never null, because initialize
     * always sets a default.
     */
    private TypeMapper typeMapper;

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
        // Runs after super.setSpec so that spec already holds the new settings when "typeMapper"
        // is read.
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
        try {
            // An optional "typeMapper" entry names a TypeMapper class that has a public
            // no-argument constructor.
            String clazz = IOHelper.<String>getValueOrNull(spec, "typeMapper", "");
            if (null != clazz) {
                this.typeMapper = (TypeMapper)Class.forName(clazz).newInstance();
            }
        } catch (Exception e) {
            // fall back to the default mapper below
        }
        // Reached when the entry is missing, the class is unknown, its constructor fails or it is
        // not a TypeMapper; SimpleTypeMapper is then used.
        if (null == this.typeMapper) {
            this.typeMapper = new SimpleTypeMapper();
        }
    }


    /**
     * <div lang="ja">
     * メソッドの実行に対して制御を行います。
     * ターゲットとなる実装オブジェクトのメソッドの実行結果の型を適切なものにマップします。
     * </div>
     * <div lang="en">
     *     Controls method execution.
     *  Map the type of the method execution result of the target implementation object to the appropriate one.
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
        Object ret = this.next.invoke(proxy, method, args);
        // The result of the rest of the chain is cast to the declared return type of the called
        // method, so this particle is the last step before the caller.
        return this.typeMapper.forceCast(method.getReturnType(), ret);
    }

}
