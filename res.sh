# Run by Maven: the AARs' classes to target/classes, all resources to target/resources.ap_, androidx R classes.
set -e
cd target
rm -rf aar gen
mkdir -p aar gen classes
res=() packages=()
for file in dependency/*.aar; do
  dir=aar/$(basename "$file")
  unzip -qo "$file" -d "$dir"
  unzip -qo "$dir/classes.jar" -d classes
  [ ! -d "$dir/res" ] || res+=(-S "$dir/res")
  packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
done
sed -i 's/<id name=/<item type="id" name=/' aar/*/res/values/values.xml
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J gen -F resources.ap_
rm gen/com/example/cent/R.java
javac -d classes $(find gen -name R.java)
