Текст windows^1251 - /txt/cp1251.txt
Разметка: цветные слова и картинка - /txt/markup.txt
